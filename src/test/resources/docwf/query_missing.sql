update dir_node set node_name = 'Confirmation Gen' where node_name = 'Confirmation Generated';
