update party_info set value = 'Nordic Pool' where party_id in (101, 102);
