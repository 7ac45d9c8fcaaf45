delete from user_privilege where priv_id = 44191;
