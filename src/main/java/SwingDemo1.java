/*
 * Builds a Swing window that loads the rows of the tabrub table from a local MySQL database into a
 * JTable and offers buttons that insert, update and delete rows in tab1. main schedules the
 * constructor on the event dispatch thread, and the constructor does all the work. It first counts
 * the rows, then reads them into a two-dimensional array sized from that count, builds the table
 * and controls, and attaches listeners. Each button handler opens its own connection with the URL,
 * user and password held as locals of the constructor, and reads its input from the shared text
 * fields. A database error is printed, and the window still opens, possibly with an empty table.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SwingDemo1{
    /**
     * Pairs a key with a display value; toString returns only the value, so a Swing component that
     * renders the item shows the value while the key stays readable through getKey.
     */
    public class ComboItem{
    private String key;
    private String value;

    public ComboItem(String key, String value){
        this.key=key;
        this.value=value;
    }
    public String getKey(){ return this.key;}
    public String getValue(){return this.value;}
    @Override
    public String toString(){return this.value;}
}
    SwingDemo1(){
        String DB_URL = "jdbc:mysql://127.0.0.1:3306/demo_db";
        String USER = "root";
        // The password comes from the DB_PASSWORD environment variable, and the given default is
        // used when that variable is unset.
        String PASS = System.getenv().getOrDefault("DB_PASSWORD", "");
        // creo frame padre e imposto i parametri di base
        JFrame jfrm= new JFrame("Una semplice swing application");
        jfrm.setSize(800, 800);
        jfrm.setLocation(200, 200);
        // EXIT_ON_CLOSE ends the whole JVM when this window is closed.
        jfrm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        //! qui il codice per popolare tutto via db il JTABLE
            int cRec=0,cRigr=0;
            // try-with-resources closes the result set, the statement and the connection.
            try (Connection connection = DriverManager.getConnection(DB_URL, USER, PASS);
                 Statement statement = connection.createStatement();
                 ResultSet resultSet = statement.executeQuery("SELECT count(*) as pippo FROM tabrub;"))
            {
                System.out.println("Connessione al database riuscita!");
                // count(*) always yields exactly one row, so next() is called once without
                // checking its result, and the alias pippo is the column read on the next line.
                resultSet.next();
                cRec=resultSet.getInt("pippo");
            }
            catch (SQLException sqlException)
            {
                System.err.println("Errore di connessione al database:");
                sqlException.printStackTrace();
            }
            String[] colonne={"Id","Nome","Cognome","Tel","E-mail"};
            // Rows are sized from the earlier count; if that query failed, cRec stays 0. Rows
            // added or deleted between the two queries grow or trim righe to the rows read.
            Object[][] righe=new Object[cRec][colonne.length];
        // A second connection is opened because the first one was already closed when its try
        // block ended.
        try (Connection connection = DriverManager.getConnection(DB_URL, USER, PASS);
             Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT * FROM tabrub;"))
        {
            System.out.println("Connessione al database riuscita!");
            // cRigr indexes the next free row of righe; a row beyond cRec adds one to it.
            while(resultSet.next()){
                // Example: cRec is 3 but a fourth row arrives; at cRigr 3 the array length is 3,
                // so copyOf grows it to 4 and the next line fills the new slot.
                if(cRigr==righe.length){
                    righe=Arrays.copyOf(righe, cRigr+1);
                    // Arrays.copyOf pads the new slot with null, so a fresh row of five cells is
                    // needed before the writes below.
                    righe[cRigr]=new Object[colonne.length];
                }
                // Every value is read as a string, and the order of the writes follows the order
                // of the headers in colonne.
                righe[cRigr][0]=resultSet.getString("id");
                righe[cRigr][1]=resultSet.getString("nome");
                righe[cRigr][2]=resultSet.getString("cognome");
                righe[cRigr][3]=resultSet.getString("telefono");
                righe[cRigr][4]=resultSet.getString("email");
                cRigr++;
            }
        }
        catch (SQLException sqlException)
        {
            System.err.println("Errore di connessione al database:");
            sqlException.printStackTrace();
        }
            // Trims the array to the rows actually read: if cRec is 5 but only 3 rows came back,
            // it keeps 3. If the query failed partway, the rows read so far are kept.
            righe=Arrays.copyOf(righe, cRigr);
            //3creo tab base avere valori
            JTable jtab = new JTable(righe,colonne);

            JScrollPane jscrlp = new JScrollPane(jtab);
            jscrlp.setSize(800, 400);
            jscrlp.setLocation(10, 10);
            JPanel jpan = new JPanel();
            jpan.setLocation(1, 500);
            jpan.setSize(800,  200);

            //!et3
            JTextField jtfNome = new JTextField(20);
            jtfNome.setSize(200,20);
            jtfNome.setLocation(10, 30);

            //! et4
            JTextField jtfSaluto = new JTextField(20);
            jtfSaluto.setSize(200,20);
            jtfSaluto.setLocation(10, 60);

            //! button2
            JButton btSaluta = new JButton("Saluta");
            btSaluta.setSize(100, 60);
            btSaluta.setLocation(10, 150);

            //! campo id
            JTextField jtfid = new JTextField(20);
            jtfid.setSize(200,20);
            jtfid.setLocation(10, 220);
            // jtfid starts at "0", and the update and delete handlers bind its text as the id
            // parameter.
            jtfid.setText("0");

            //! button3
            JButton btInserimento = new JButton("INSERIMENTO");
            btInserimento.setSize(100, 60);
            btInserimento.setLocation(10, 300);

            //! button4
            JButton btModifica = new JButton("MODIFICA");
            btModifica.setSize(100, 60);
            btModifica.setLocation(10, 380);

            //! button4Q
            JButton btCancellazione = new JButton("CANCELLAZIONE");
            btCancellazione.setSize(100, 60);
            btCancellazione.setLocation(10, 480);
            jtab.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                 // While a mouse drag is still changing the selection, getValueIsAdjusting is
                 // true, so this handler acts only once per final selection.
                 if ( !e.getValueIsAdjusting() ) {
                  // getSelectedRow returns -1 when the selection is cleared, and that case is
                  // skipped.
                  if ( jtab.getSelectedRow() > -1 ) {
                 int   lRig = jtab.getSelectedRow();
                 int  lCol = jtab.getSelectedColumn(); 
                    System.out.println("Riga=" + lRig + " - Col.=" + lCol + "");
                    System.out.println("Selected value: " + jtab.getValueAt(lRig, 0));
                   // Column 0 is Id, so selecting row 2 whose id is "7" puts "7 Pippo" into the
                   // greeting field.
                   jtfSaluto.setText(jtab.getValueAt(lRig, 0)+" Pippo");
                 }
                }
                }
               });
            btSaluta.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Copies the name field into the greeting field with the same " Pippo" suffix
                    // that the selection listener uses.
                    jtfSaluto.setText(jtfNome.getText()+" Pippo");
            
                }
               });
            btInserimento.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The single placeholder is bound to the name field's text, so that text is
                    // sent as a value and is not parsed as SQL.
                    String sql = "INSERT INTO tab1 (nome) VALUES ( ? );";
                    try (Connection connection =  DriverManager.getConnection(DB_URL, USER, PASS);
                             // 2. Uso di PreparedStatement
                             PreparedStatement statement =  connection.prepareStatement(sql)) {
                            // 3. Imposta i parametri della PreparedStatement
                            statement.setString(1, jtfNome.getText());


                            // 4. Esegui l'aggiornamento
                            int rowsInserted =  statement.executeUpdate();

                            // executeUpdate returns the number of rows affected, which this line
                            // prints.
                            System.out.println("Righe inserite: " + rowsInserted);

                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }
            
                }
               });
            btModifica.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    String sql = "update tab1 set nome=? where id=?;";
                    try (Connection connection =  DriverManager.getConnection(DB_URL, USER, PASS);
                             // 2. Uso di PreparedStatement
                             PreparedStatement statement =  connection.prepareStatement(sql)) {
                            // 3. Imposta i parametri della PreparedStatement
                            statement.setString(1, jtfNome.getText());
                            // The id is bound as text taken from jtfid, in the second placeholder
                            // position after the new name.
                            statement.setString(2, jtfid.getText());


                            // 4. Esegui l'aggiornamento
                            int rowsUpdated =  statement.executeUpdate();

                            // Prints 0 when no row in tab1 has the given id.
                            System.out.println("Righe inserite: " + rowsUpdated);

                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }
            
                }
               });
            btCancellazione.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Deletes the row whose id matches jtfid; a missing id deletes nothing and the
                    // count printed is 0.
                    String sql = "delete from tab1 where id= ? ;";
                    try (Connection connection =  DriverManager.getConnection(DB_URL, USER, PASS);
                             // 2. Uso di PreparedStatement
                             PreparedStatement statement =  connection.prepareStatement(sql)) {
                            // 3. Imposta i parametri della PreparedStatement
                            statement.setString(1, jtfid.getText());


                            // 4. Esegui l'aggiornamento
                            int rowsDeleted =  statement.executeUpdate();

                            System.out.println("Righe inserite: " + rowsDeleted);

                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }
            
                }
               });

            // These values replace the size and location set earlier on the same panel.
            jpan.setSize(800,  300);
            jpan.setLocation(1, 300);
            // JPanel's default FlowLayout places children in the order they are added, so this
            // sequence sets the order of the controls on screen.
            jpan.add(jtfNome);
            jpan.add(jtfSaluto);
            jpan.add(btSaluta);
            jpan.add(jtfid);
            jpan.add(btInserimento);
            jpan.add(btModifica);
            jpan.add(btCancellazione);
            // jpancen holds the table's scroll pane followed by the control panel, and it becomes
            // the frame's content.
            JPanel jpancen= new JPanel();
            jpancen.add(jscrlp);
            jpancen.add(jpan); 
            jfrm.add( jpancen);
            // setVisible comes last so the window first appears with every component already
            // added.
            jfrm.setVisible(true);

    }

    public static void main(String args[]){

        // invokeLater runs the constructor on the event dispatch thread, where all Swing
        // components are created and where every listener above also runs, including its database
        // calls.
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                new SwingDemo1();
            }
        });

    }
}
