-- User tables of the back-office plug-ins (schema only).

-- Settings read by ConstRepository(context, sub_context): one row per setting name, holding a
-- string or an integer value (getStringValue prefers str_value, getIntValue int_value).
CREATE TABLE USER_const_repository (
    context      VARCHAR(255) NOT NULL,
    sub_context  VARCHAR(255) NOT NULL,
    name         VARCHAR(255) NOT NULL,
    str_value    VARCHAR(4000),
    int_value    INTEGER,
    PRIMARY KEY (context, sub_context, name)
);

-- Document workflow processes, read by BO_DocWF_Base.getProcessConfigTable per workflow_group in
-- process_order; the *_id columns are shown as reference names (document type, settlement document
-- definition, document status before and after the process).
CREATE TABLE USER_bo_docwf_config (
    workflow_group       VARCHAR(255) NOT NULL,
    process_order        INTEGER NOT NULL,
    doc_type_id          INTEGER,
    sd_def_id            INTEGER,
    first_doc_status_id  INTEGER,
    last_doc_status_id   INTEGER
);
