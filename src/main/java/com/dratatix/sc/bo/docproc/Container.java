/*
 * Holds an ordered set of named values in one platform table with columns row, tbl_value and
 * str_value. Each add appends a row that may carry a nested table, a name, both or neither.
 * addCopy copies the table and its column formats and titles first, so the caller keeps its own
 * table. After destroy, add and view throw OException and a second destroy does nothing.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.OException;
import com.olf.openjvs.Table;

public class Container {

    private Table _container = null;

    public Container () throws OException {
        Table container = Table.tableNew ();
        container.addCols ("I(row)" + "A(tbl_value)" + "S(str_value)");

        _container = container;
    }

    /**
     * Adds a copy of the passed table without a name; nothing happens when willAdd is false.
     */
    public void addCopy (Table value, boolean willAdd) throws OException {
        if (!willAdd)
            return;

        addCopy (null, value, true);
    }

    public void addCopy (String valueName, Table value, boolean willAdd) throws OException {
        if (!willAdd)
            return;

        if (value == null) {
            // A null table still adds a row, holding only the name if one is given.
            add (valueName, null);
        }
        else {
            Table valueCopy = value.copyTable ();
            int nCols = value.getNumCols ();

            // Columns are numbered from 1, so counting down from the last column covers every
            // column and stops before 0.
            while (nCols > 0) {
                value.copyColFormat (nCols, valueCopy, nCols);
                valueCopy.setColTitle (nCols, value.getColTitle (nCols));
                nCols--;
            }

            add (valueName, valueCopy);
        }
    }

    public void add (Table value) throws OException {
        add (null, value);
    }

    public void add (String valueName, Table value) throws OException {
        if (_container == null)
            throw new OException ("Container is null");

        int row = _container.addRow ();

        // Each row stores its own index as returned by addRow.
        _container.setInt ("row", row, row);

        if (value != null)
            _container.setTable ("tbl_value", row, value);

        if (valueName != null)
            _container.setString ("str_value", row, valueName);
    }

    public void view (String containerName, boolean willView) throws OException {
        if (!willView)
            return;

        if (_container == null)
            throw new OException ("Container is null");

        _container.setTableName (containerName);

        _container.viewTable ();
    }

    public void destroy () throws OException {
        if (_container == null)
            return;

        _container.destroy ();
        // Setting the field to null is what makes later calls detect the destroyed state.
        _container = null;
    }

}
