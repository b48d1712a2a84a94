/*
 * Polls a database table for rows whose criteria value is later than a saved timestamp, passes
 * each row that carries a file name to an Ingester, and saves the newest timestamp reached to a
 * file. initialize must run first: it reads settings, loads the saved timestamp, builds the query
 * and opens the connection that scan uses and stop closes.
 */
package viewer.display;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.quatetix.mscope.common.util.JdbcUtils;
import org.apache.log4j.Logger;

public class SqlTimestampScanner extends ScanNode {

  private static final Logger LOG = Logger.getLogger(SqlTimestampScanner.class);

  private Ingester sink;
  /**
   * Epoch start, so without a saved criteria file the first scan takes every row with a later
   * criteria value.
   */
  private Timestamp lastTimestamp = new Timestamp(0);

  private Connection connection;
  private String url;
  private String password;
  private String username;
  private String query;
  private Map<String, String> columnNames;
  private String criteriaFile;
  private ScanConfig config;

  public SqlTimestampScanner(ScanConfig config, Ingester sink) {
    this.config = config;
    this.sink = sink;
  }

  @Override
  public void initialize(Map config) throws Exception {
    // Settings come from the ScanConfig field; the Map parameter only reaches super.initialize.
    super.initialize(config);

    url = this.config.get("JDBC.Url", "jdbc:mysql://localhost:3306/database");
    username = this.config.get("JDBC.Username", "password");
    password = this.config.get("JDBC.Password", "username");
    String driver = this.config.get("JDBC.Driver", "com.mysql.jdbc.Driver");

    String tableName = this.config.get("SQL.DatabaseTable", "table");
    String criteriaField = this.config.get("SQL.CriteriaField", "");
    String extraWhereClause = this.config.get("SQL.ExtraWhereClause", "");
    Iterable selectFields = this.config.getValues("SQL.SelectField", null);
    Iterable ingesterMap = this.config.getValues("IngesterFile.Map", null);
    columnNames = new HashMap<String, String>();
    // Each entry reads key=column: 'ingester.file.name=PATH' stores the PATH column under
    // ingester.file.name. An entry without '=' throws ArrayIndexOutOfBoundsException.
    for (String map : (Iterable<String>) ingesterMap) {
      String[] mapvals = map.split("=");
      columnNames.put(mapvals[1], mapvals[0]);
    }

    criteriaFile = this.config.get("CriteriaSaveFile", "conf/criteria.dat");
    File file = new File(criteriaFile);
    if (file.exists()) {
      BufferedReader reader = new BufferedReader(new FileReader(file));
      // The first line holds epoch milliseconds, the format scan writes; a non-numeric line makes
      // initialize fail.
      String criteria = reader.readLine().trim();
      long longValue = (new Long(criteria)).longValue();
      this.lastTimestamp = new Timestamp(longValue);
    }

    // The criteria field is placed first so it is column 1 of every row, which scan reads as the
    // row's timestamp.
    String selectList = criteriaField;
    for (String field : (Iterable<String>) selectFields) {
      selectList += ", " + field;
    }

    // With criteria field updated and fields a and b: select updated, a, b from table where
    // updated > ? ... order by updated asc. The extra clause is inserted as is, so it must bring
    // its own connective such as and.
    query =
        "select "
            + selectList
            + " from "
            + tableName
            + " where "
            + criteriaField
            + " > ? "
            + extraWhereClause
            + " order by "
            + criteriaField
            + " asc";
    LOG.info("Using sqlQuery: " + query);

    Class.forName(driver);
    connection = DriverManager.getConnection(url, username, password);
  }

  @Override
  public void stop() {
    super.stop();
    JdbcUtils.closeConnection(connection);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Iterable<File> scan() {
    List<File> files = new ArrayList<File>();

    connection = JdbcUtils.validateConnection(connection, url, username, password);

    PreparedStatement statement = null;
    ResultSet resultSet = null;
    try {
      statement = connection.prepareStatement(query);
      statement.setTimestamp(1, lastTimestamp);
      resultSet = statement.executeQuery();
      ResultSetMetaData rmd = resultSet.getMetaData();
      int columnsNumber = rmd.getColumnCount();
      // Shadows the field; it is copied into the field only after the row is handled.
      Timestamp lastTimestamp = null;
      // Declared outside the row loop, so it keeps the latest file name seen in any earlier row of
      // this scan.
      String lastFile = null;
      while (resultSet.next()) {
        Map<String, Object> recordValues = new HashMap<String, Object>();
        for (int i = 1; i <= columnsNumber; i++) {
          String columnName = rmd.getColumnName(i);
          Object columnValue = resultSet.getObject(i);
          String key = columnNames.get(columnName);
          if (key == null) {
            key = columnName;
          }
          if ("ingester.file.name".equalsIgnoreCase(key)) {
            lastFile = (String) columnValue;
          }
          if (i == 1) {
            // A DATE is widened to a Timestamp; any other type throws, which the catch turns into
            // a logged, ended scan.
            switch (rmd.getColumnType(1)) {
              case java.sql.Types.TIMESTAMP:
                lastTimestamp = (Timestamp) columnValue;
                break;
              case java.sql.Types.DATE:
                lastTimestamp = new Timestamp(((Date) columnValue).getTime());
                break;
              default:
                throw new RuntimeException();
            }
          }
          recordValues.put(key, columnValue);
        }
        if (lastFile != null && lastFile.length() > 0) {
          IngestRecord record = new IngestRecord(recordValues);
          sink.ingest(record);
        }
        this.lastTimestamp = lastTimestamp;
        // Rewritten after every row, so a later scan resumes after the last completed row; the
        // same File is added once per row.
        File temp = new File(criteriaFile);
        if (!temp.exists()) {
          temp.createNewFile();
        }
        files.add(temp);
        FileWriter fw = new FileWriter(temp, false);
        fw.write(this.lastTimestamp.getTime() + "");
        fw.flush();
        fw.close();
      }
    } catch (Exception ex) {
      LOG.error("Error while scanning, stopping the current scan", ex);
      // Returns what was collected; the field keeps the timestamp of the last completed row.
      return files;
    } finally {
      JdbcUtils.closeResultSet(resultSet);
      JdbcUtils.closeStatement(statement);
    }
    return files;
  }
}
