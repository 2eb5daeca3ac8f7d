/*
 * Drives the Swing window that SwingDemo1's constructor builds, end to end against the MySQL
 * demo_db, and checks both what the window shows and what lands in tabrub and tab1. Each test
 * captures stdout and stderr into one buffer, builds the window on the event dispatch thread
 * through open, and finds widgets by walking the content pane. It acts on them through onEdt, then
 * asserts on the widgets, the printed text and fresh queries. execute and query each open their
 * own JDBC connection, separate from the window's.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// One test a job of shared/JOBS.md, through the window that main builds, against demo_db.
// Every row a test writes has a nome starting with "junit", and is deleted afterwards.
class SwingDemo1Test {
    /**
     * Collects everything the window prints on either stream, so the assertions can search one
     * text for its messages.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Saved when the instance is built, before capture replaces them, so cleanUp can put the real
     * streams back.
     */
    private final PrintStream stdout = System.out, stderr = System.err;
    /**
     * Set by open; stays null if a test fails before the window exists.
     */
    private JFrame frame;

    @BeforeEach
    void capture() {
        // Autoflush makes each println reach the buffer at once, so assertions read complete text.
        PrintStream both = new PrintStream(printed, true);
        System.setOut(both);
        System.setErr(both);
    }

    @AfterEach
    void cleanUp() throws Exception {
        System.setOut(stdout);
        System.setErr(stderr);
        // Disposing the frame means it no longer counts as showing, so a later open cannot pick it
        // up.
        if (frame != null) onEdt(frame::dispose);
        execute("DELETE FROM tabrub WHERE nome LIKE 'junit%'");
        execute("DELETE FROM tab1 WHERE nome LIKE 'junit%'");
    }

    @Test
    void startListsTheRowsOfTabrub() throws Exception {
        long id = execute("INSERT INTO tabrub (nome, cognome, telefono, email) VALUES (?, ?, ?, ?)",
                "junit-Mario", "Rossi", "06123", "mario@example.org");
        // The start's connections, once it is built: none left open, and none aborted (left to the GC).
        String connections = "SELECT concat(count(*), ' open, ', (SELECT VARIABLE_VALUE FROM information_schema"
                + ".GLOBAL_STATUS WHERE VARIABLE_NAME = 'ABORTED_CLIENTS'), ' aborted') FROM information_schema"
                + ".PROCESSLIST WHERE ID <> CONNECTION_ID() AND ID > " + query("SELECT CONNECTION_ID()");
        // The string reads like "0 open, 5 aborted". The ID filter counts only connections opened
        // after this test's first connection, other than the counting query's own. So equal
        // strings before and after open mean the window closed every connection it opened and none
        // was aborted.
        String before = query(connections);
        open();
        assertEquals(before, query(connections));
        JTable table = find(JTable.class).get(0);
        assertEquals("Una semplice swing application", frame.getTitle());
        assertEquals(query("SELECT count(*) FROM tabrub"), String.valueOf(table.getRowCount()));
        int row = rowOf(table, id);
        assertEquals(List.of("Id", "Nome", "Cognome", "Tel", "E-mail", id + "", "junit-Mario", "Rossi", "06123",
                "mario@example.org"), List.of(table.getColumnName(0), table.getColumnName(1), table.getColumnName(2),
                table.getColumnName(3), table.getColumnName(4), table.getValueAt(row, 0), table.getValueAt(row, 1),
                table.getValueAt(row, 2), table.getValueAt(row, 3), table.getValueAt(row, 4)));
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences. For example, "x!y!" split on "!" gives three pieces, which means
        // two messages.
        assertEquals(2, printed.toString().split("Connessione al database riuscita!", -1).length - 1);
    }

    @Test
    void rowsAddedOrDeletedBetweenTheCountAndTheLoadAreListedAsLoaded() throws Exception {
        // This row is removed in the second pass, between the window's count and load.
        execute("INSERT INTO tabrub (nome) VALUES ('junit-gone')");
        for (String change : List.of("INSERT INTO tabrub (nome) VALUES ('junit-late')",
                "DELETE FROM tabrub WHERE nome = 'junit-gone'")) {
            List<String> pending = new ArrayList<>(List.of(change));
            // The first line the window prints comes between its count query and its load query.
            System.setOut(new PrintStream(printed, true) {
                @Override
                public void println(String line) {
                    super.println(line);
                    try {
                        for (String sql : pending) execute(sql);
                        pending.clear();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            open();
            JTable table = find(JTable.class).get(0);
            // The third argument labels a failure with the change that caused it.
            assertEquals(query("SELECT count(*) FROM tabrub"), String.valueOf(table.getRowCount()), change);
            // Disposed inside the loop so the second open finds only the new frame showing.
            onEdt(frame::dispose);
        }
    }

    @Test
    void failingQueriesLeaveTheWindowOpenWithAnEmptyTable() throws Exception {
        // Renaming the table makes the window's queries fail. The finally block restores the name
        // even if open throws, so cleanUp and later tests still find tabrub.
        execute("RENAME TABLE tabrub TO tabrub_junit");
        try {
            open();
        } finally {
            execute("RENAME TABLE tabrub_junit TO tabrub");
        }
        assertTrue(frame.isShowing());
        assertEquals(0, find(JTable.class).get(0).getRowCount());
        assertTrue(printed.toString().contains("Errore di connessione al database:\njava.sql.SQLSyntaxErrorException"));
    }

    @Test
    void selectingARowPutsItsIdIntoTheSecondField() throws Exception {
        long id = execute("INSERT INTO tabrub (nome) VALUES ('junit-sel')");
        open();
        JTable table = find(JTable.class).get(0);
        int row = rowOf(table, id);
        // The selection is in column 3, yet the second field must receive the value from the id
        // column.
        onEdt(() -> table.changeSelection(row, 3, false, false));
        assertEquals(id + " Pippo", field(1).getText());
        assertTrue(printed.toString().contains("Riga=" + row + " - Col.=3\nSelected value: " + id + "\n"));
    }

    @Test
    void clearingTheSelectionLeavesTheSecondFieldAlone() throws Exception {
        execute("INSERT INTO tabrub (nome) VALUES ('junit-clear')");
        open();
        JTable table = find(JTable.class).get(0);
        // Selecting a row first makes the later clearSelection an actual selection change, and the
        // "kept" text is written after that selection.
        onEdt(() -> table.changeSelection(0, 0, false, false));
        onEdt(() -> field(1).setText("kept"));
        onEdt(table::clearSelection);
        assertEquals("kept", field(1).getText());
    }

    @Test
    void salutaGreetsTheFirstFieldInTheSecond() throws Exception {
        open();
        onEdt(() -> field(0).setText("Anna"));
        click("Saluta");
        assertEquals("Anna Pippo", field(1).getText());
    }

    @Test
    void inserimentoAddsTheFirstFieldToTab1() throws Exception {
        open();
        onEdt(() -> field(0).setText("junit-ins"));
        click("INSERIMENTO");
        assertEquals("1", query("SELECT count(*) FROM tab1 WHERE nome = 'junit-ins'"));
        assertTrue(printed.toString().contains("Righe inserite: 1"));
    }

    @Test
    void modificaRenamesTheTab1RowOfTheIdField() throws Exception {
        long id = execute("INSERT INTO tab1 (nome) VALUES ('junit-old')");
        open();
        onEdt(() -> field(0).setText("junit-new"));
        // Field indexes follow the depth-first order of collect, so index 2 is the third text
        // field in the pane.
        onEdt(() -> field(2).setText(id + ""));
        click("MODIFICA");
        assertEquals("junit-new", query("SELECT nome FROM tab1 WHERE id = " + id));
        // MODIFICA, like CANCELLAZIONE, prints the same "Righe inserite" message as INSERIMENTO.
        assertTrue(printed.toString().contains("Righe inserite: 1"));
    }

    @Test
    void cancellazioneDeletesTheTab1RowOfTheIdField() throws Exception {
        long id = execute("INSERT INTO tab1 (nome) VALUES ('junit-del')");
        open();
        onEdt(() -> field(2).setText(id + ""));
        click("CANCELLAZIONE");
        assertEquals("0", query("SELECT count(*) FROM tab1 WHERE id = " + id));
        assertTrue(printed.toString().contains("Righe inserite: 1"));
    }

    private void open() throws Exception {
        onEdt(SwingDemo1::new);
        // Takes the last showing frame in Frame.getFrames(); earlier windows were disposed, so it
        // is the new one.
        frame = (JFrame) Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).reduce((a, b) -> b).get();
    }

    private <T> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(frame.getContentPane(), type, found);
        return found;
    }

    /**
     * Pre-order, depth-first walk: each component is checked before its children, which fixes the
     * indexes that field uses.
     */
    private static <T> void collect(Container container, Class<T> type, List<T> found) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) collect((Container) child, type, found);
        }
    }

    private JTextField field(int index) {
        return find(JTextField.class).get(index);
    }

    private void click(String label) throws Exception {
        // Matches the exact label; get throws NoSuchElementException when no button has it.
        JButton button = find(JButton.class).stream().filter(b -> label.equals(b.getText())).findFirst().get();
        onEdt(button::doClick);
    }

    private static int rowOf(JTable table, long id) {
        for (int row = 0; row < table.getRowCount(); row++) {
            // The id is compared as a String, so this only matches cells that hold the id as text,
            // as the assertion in startListsTheRowsOfTabrub also expects.
            if (String.valueOf(id).equals(table.getValueAt(row, 0))) return row;
        }
        throw new AssertionError("no row with id " + id);
    }

    private static void onEdt(Runnable action) throws Exception {
        // Blocks the test thread until the action has run on the event dispatch thread.
        SwingUtilities.invokeAndWait(action);
    }

    private static Connection connect() throws Exception {
        // The password comes from the DB_PASSWORD environment variable when it is set.
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/demo_db", "root",
                System.getenv().getOrDefault("DB_PASSWORD", ""));
    }

    // Runs one statement with the given values; returns the id it generated, if any.
    private static long execute(String sql, String... values) throws Exception {
        try (Connection connection = connect();
                PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            // JDBC parameters are 1-based, hence i + 1.
            for (int i = 0; i < values.length; i++) statement.setString(i + 1, values[i]);
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            // Returns 0 for statements that generate no key, such as DELETE or RENAME.
            return keys.next() ? keys.getLong(1) : 0;
        }
    }

    private static String query(String sql) throws Exception {
        try (Connection connection = connect(); ResultSet result = connection.createStatement().executeQuery(sql)) {
            // Assumes at least one row; the first column of the first row comes back as text, so
            // counts compare as strings like "3".
            result.next();
            return result.getString(1);
        }
    }
}
