// Stand-in for the host platform's data set: the rows a query gave, read once.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /** The rows were read whole and the connection is already closed, so nothing is left to release. */
    @Override
    public void close() {
    }
}
