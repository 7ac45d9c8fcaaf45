insert into dir_node (node_id, node_name, node_type, category) values (5, 'Confirmation New', 3, 12);
