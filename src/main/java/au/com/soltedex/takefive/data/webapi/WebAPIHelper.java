/*
 * Talks to the web API through the app-wide Volley queue: postCompletedForms turns an
 * installation, a user and a list of completed forms into one XML document and POSTs it,
 * validateUser POSTs credentials as JSON, and downloadUpdates GETs raw bytes for a user. The three
 * requests share one retry policy, a scaled timeout with one retry. postCompletedForms and
 * downloadUpdates also send an HTTP Basic header built by getCredentialHeaders. Results arrive
 * asynchronously through callbacks. An exception thrown while building or queuing a request goes
 * to the same callback, so callers handle a single error path. postCompletedForms writes the
 * outcome into the forms list it was given before calling back.
 */
package au.com.soltedex.takefive.data.webapi;

import android.net.Uri;
import android.util.Base64;

import au.com.soltedex.takefive.Application;
import au.com.soltedex.takefive.data.model.CompletedForm;
import au.com.soltedex.takefive.data.model.Installation;
import au.com.soltedex.takefive.data.model.Model;
import au.com.soltedex.takefive.data.model.User;
import au.com.soltedex.takefive.ui.Globals;
import au.com.soltedex.takefive.ui.IMainPresenter;
import au.com.soltedex.takefive.ui.volley.BinaryRequest;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebAPIHelper {
    /**
     * Receives the same list that was passed to postCompletedForms, after each form's state and
     * error fields have been set. This happens on success, on a network or HTTP failure, and on a
     * failure while building the request.
     */
    public interface ICompletedFormsStateOrErrorChangeCallback {
        void onStateOrErrorChanged(ArrayList<CompletedForm> completedForms);

    }

    /**
     * All forms go out in one request, so they succeed or fail together, and every form in the
     * list ends up with the same state and error text.
     */
    public void postCompletedForms(final Installation installation, final User user, final ArrayList<CompletedForm> completedForms, final ICompletedFormsStateOrErrorChangeCallback callback) {
        try {
// Create Data xmlbytes.

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            // The tree is request > installation and request > user > completed_forms >
            // completed_form, with one completed_form per list entry. The completed_forms element
            // hangs under user, not under the root.
            org.w3c.dom.Element rootElement = doc.createElement("request");
            doc.appendChild(rootElement);

            org.w3c.dom.Element installationElement = doc.createElement("installation");
            installationElement.setAttribute("id", installation.id);
            installationElement.setAttribute("udid", installation.udid);
            installationElement.setAttribute("device_name", installation.deviceName);
            installationElement.setAttribute("model", installation.model);
            installationElement.setAttribute("os", installation.os);
            installationElement.setAttribute("push_notification_id", installation.pushNotificationId);

            rootElement.appendChild(installationElement);

            org.w3c.dom.Element userElement = doc.createElement("user");
            userElement.setAttribute("username", user.username);

            rootElement.appendChild(userElement);

            // Gives millisecond precision and no zone offset, using the device's default time
            // zone. For example, 9.123 seconds past 14:05 renders the time part as 14:05:09.123.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

            org.w3c.dom.Element completedFormsElement = doc.createElement("completed_forms");

            for (CompletedForm completedForm : completedForms) {
                org.w3c.dom.Element completedFormElement = doc.createElement("completed_form");
                completedFormElement.setAttribute("id", completedForm.id);
                completedFormElement.setAttribute("form_template_id", Integer.toString(completedForm.formTemplateId));
                completedFormElement.setAttribute("data", completedForm.data);
                completedFormElement.setAttribute("summary", completedForm.summary);
                // location is optional. A null value leaves the attribute out rather than writing
                // an empty one.
                if (completedForm.location != null) completedFormElement.setAttribute("location", completedForm.location);
                completedFormElement.setAttribute("user_was_disabled", completedForm.userWasDisabled ? "1" : "0");
                completedFormElement.setAttribute("completion_date", dateFormat.format(completedForm.completionDate));
                // The state sent is always uploaded, whatever the form's current local state, so
                // the server records each form as already uploaded.
                completedFormElement.setAttribute("completed_form_state_id", Integer.toString(Model.CompletedFormState.uploaded.getValue()));

                completedFormsElement.appendChild(completedFormElement);

            }

            // completed_forms is attached only after the loop has filled it. An empty list still
            // produces an empty completed_forms element.
            userElement.appendChild(completedFormsElement);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // Output carries an XML declaration with version 1.0 and utf-8, and is indented.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.setOutputProperty(OutputKeys.VERSION, "1.0");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);

            // The serialized text is captured once here. getBody returns these same bytes on every
            // send attempt, including the retry.
            byte[] xmlbytes = sw.getBuffer().toString().getBytes();

// Send request.
            final StringRequest request = new StringRequest(Request.Method.POST, Globals.API_URL_ROOT + "completedforms/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The response body is not inspected. Any success marks every form uploaded
                    // and clears its error.
                    for (CompletedForm completedForm : completedForms) {
                        completedForm.completedFormStateId = Model.CompletedFormState.uploaded.getValue();
                        completedForm.error = "";
                    }
                    callback.onStateOrErrorChanged(completedForms);
                }
            },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        for (CompletedForm completedForm : completedForms) {
                            completedForm.completedFormStateId = Model.CompletedFormState.error.getValue();
                            // Error text is the HTTP status, when a response arrived, followed by
                            // Volley's message. A 401 gives "401: " plus the message, while a
                            // timeout with no response gives the message alone.
                            completedForm.error = (error.networkResponse != null ? error.networkResponse.statusCode + ": " : "") + error.getLocalizedMessage();
                        }
                        callback.onStateOrErrorChanged(completedForms);
                    }
                }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Credentials are built from the user's fields each time Volley asks for
                    // headers.
                    return getCredentialHeaders(user);
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // Overriding getBody makes the request send the XML bytes in place of
                    // StringRequest's own body.
                    return xmlbytes;
                }
            };
            // The timeout is Volley's default multiplied by a project factor, with one retry and
            // the default backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(Globals.VOLLEY_DEFAULT_TIMEOUT_MS_MULTIPLIER * DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Application.getVolleyRequestQueue().add(request);
        }
        catch (Exception ex) {
            // Covers failures from the XML parser or transformer, or a null field such as a null
            // installation. Every form is marked failed, and the callback runs before this method
            // returns.
            for (CompletedForm completedForm : completedForms) {
                completedForm.completedFormStateId = Model.CompletedFormState.error.getValue();
                completedForm.error = ex.getLocalizedMessage();
            }
            callback.onStateOrErrorChanged(completedForms);
        }
    }

    /**
     * Validity is decided by a StatusCode field in the JSON body, not by HTTP status alone.
     */
    public void validateUser(final User user, final IMainPresenter.IListener listener) {
        try {
            // Progress is reported before anything is sent, so the caller can show its dialog
            // first.
            listener.onProgress("Validating.");
            HashMap<String,String> values = new HashMap<String,String>();
            // An id of -1 is left out of the body, so only username and password are sent.
            if (user.id != -1) values.put("id", Integer.toString(user.id));
            values.put("username", user.username);
            values.put("password", user.password);
            JSONObject jsonObject = new JSONObject(values);

            // No Authorization header is sent here. The credentials travel only in the JSON body.
            final Request request = new JsonObjectRequest(
                    Request.Method.POST, Globals.API_URL_ROOT + "accountValidation/", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            int statusCode;
                            String error;
                            try {
                                // The body must hold an integer StatusCode and a string Value. If
                                // either is missing or has the wrong type, the exception message
                                // becomes the error.
                                statusCode = response.getInt("StatusCode");
                                error = response.getString("Value");
                            }
                            catch (Exception ex) {
                                listener.onErrorResponse(ex.getLocalizedMessage());
                                return;
                            }
                            // StatusCode 0 means valid, and all five response arguments are null.
                            // Any other code passes Value on as the error text.
                            if (statusCode == 0) {
                                listener.onResponse(null, null, null, null, null);
                            }
                            else {
                                listener.onErrorResponse(error);
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Uses the same status-prefixed error format as postCompletedForms.
                            listener.onErrorResponse((error.networkResponse != null ? error.networkResponse.statusCode + ": " : "") + error.getLocalizedMessage());
                        }
                    });
            request.setRetryPolicy(new DefaultRetryPolicy(Globals.VOLLEY_DEFAULT_TIMEOUT_MS_MULTIPLIER * DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Application.getVolleyRequestQueue().add(request);
        }
        catch (Exception ex) {
            listener.onErrorResponse(ex.getLocalizedMessage());
        }
    }

    /**
     * Fetches the user's updates as raw bytes. The username goes into the URL path encoded.
     */
    public void downloadUpdates(final User user, IMainPresenter.IListener listener) {
        try {
            listener.onProgress("Downloading updates.");
            // Uri.encode escapes reserved characters. A username such as "a b/c" becomes
            // "a%20b%2Fc" and stays a single path segment.
            final BinaryRequest request = new BinaryRequest(Request.Method.GET, Globals.API_URL_ROOT + "updates/" + Uri.encode(user.username) + "/",
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(byte[] data) {
                            // The downloaded bytes are the first argument, and the other four are
                            // null.
                            listener.onResponse(data, null, null, null, null);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listener.onErrorResponse((error.networkResponse != null ? error.networkResponse.statusCode + ": " : "") + error.getLocalizedMessage());
                        }
                    })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return getCredentialHeaders(user);
                }
            };
            // Same retry policy as the other two requests.
            request.setRetryPolicy(new DefaultRetryPolicy(Globals.VOLLEY_DEFAULT_TIMEOUT_MS_MULTIPLIER * DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Application.getVolleyRequestQueue().add(request);
        }
        catch (Exception ex) {
            listener.onErrorResponse(ex.getLocalizedMessage());
        }
    }

    /**
     * Returns a map holding only an Authorization header: "Basic " plus Base64 of
     * "username:password". For example, username u and password p encode "u:p" to "dTpw", giving
     * "Basic dTpw". NO_WRAP keeps the value on one line.
     */
    private Map<String, String> getCredentialHeaders(final User user) {
        String creds = String.format("%s:%s", user.username, user.password);
        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Authorization", auth);
        return params;
    }
}
