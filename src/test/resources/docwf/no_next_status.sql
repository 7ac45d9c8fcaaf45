-- The New -> Generated process has no next status (negative): its documents are processed without one.
update USER_bo_docwf_config set last_doc_status_id = -1 where workflow_group = 'Confirmations' and process_order = 2;
