-- Runs examples/fixfloat.sql with all items of the item list (floating-leg items on the fixed leg too).
drop table run_items;
