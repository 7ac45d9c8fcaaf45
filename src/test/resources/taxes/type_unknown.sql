update party_info set value = 'Baltic Pool' where party_id in (101, 102);
