-- The asset database that DbOpenHelper (SQLiteAssetHelper) copies on first use.
-- Dates are seconds since 1970; flags are 0 or 1; images are PNG bytes.
CREATE TABLE roles (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL
);

CREATE TABLE companies (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    role_id INTEGER,
    time_zone TEXT,
    update_date INTEGER
);

CREATE TABLE form_templates (
    id INTEGER PRIMARY KEY,
    user_facing_id TEXT,
    version TEXT,
    name TEXT NOT NULL,
    description TEXT,
    notes TEXT,
    image_2x BLOB,
    image_3x BLOB,
    draft_image_2x BLOB,
    draft_image_3x BLOB,
    pending_upload_image_2x BLOB,
    pending_upload_image_3x BLOB,
    error_image_2x BLOB,
    error_image_3x BLOB,
    uploaded_image_2x BLOB,
    uploaded_image_3x BLOB,
    definition TEXT,
    update_date INTEGER
);

CREATE TABLE company_form_templates (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    company_id INTEGER NOT NULL,
    form_template_id INTEGER NOT NULL
);

CREATE TABLE form_template_images (
    id INTEGER PRIMARY KEY,
    form_template_id INTEGER NOT NULL,
    name TEXT NOT NULL,
    image_2x BLOB,
    image_3x BLOB,
    update_date INTEGER
);

CREATE TABLE users (
    id INTEGER PRIMARY KEY,
    company_id INTEGER NOT NULL,
    role_id INTEGER NOT NULL,
    username TEXT NOT NULL,
    email TEXT,
    name TEXT,
    password TEXT,
    disabled INTEGER NOT NULL DEFAULT 0,
    validated INTEGER NOT NULL DEFAULT 0,
    master_update_date INTEGER,
    update_date INTEGER
);

CREATE TABLE completed_forms (
    id TEXT PRIMARY KEY,
    form_template_id INTEGER NOT NULL,
    user_id INTEGER NOT NULL,
    data TEXT,
    summary TEXT,
    location TEXT,
    user_was_disabled INTEGER NOT NULL DEFAULT 0,
    completion_date INTEGER,
    completed_form_state_id INTEGER NOT NULL,
    error TEXT
);

CREATE TABLE configuration (
    id TEXT PRIMARY KEY,
    value TEXT NOT NULL
);

INSERT INTO configuration (id, value) VALUES ('ACTIVE_USER_ID', '');
INSERT INTO configuration (id, value) VALUES ('INSTALLATION_ID', '');

-- The roles that the Web API's users carry in their role_id.
INSERT INTO roles (id, name) VALUES (1, 'Administrator');
INSERT INTO roles (id, name) VALUES (2, 'User');
