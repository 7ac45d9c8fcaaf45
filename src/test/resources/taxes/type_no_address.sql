update party_address set default_flag = 0 where party_id = 202;
