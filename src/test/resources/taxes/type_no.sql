update party_info set value = 'no' where party_id in (101, 102);
