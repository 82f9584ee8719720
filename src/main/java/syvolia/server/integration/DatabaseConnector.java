package syvolia.server.integration;

import syvolia.server.tools.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Holds one JDBC connection. With autoconnect true, each call opens and closes its own connection.
 * With false, the caller must call createConnection first and close it afterwards.
 */
public class DatabaseConnector {

	private Connection connection = null;

	/**
	 * Creates an instance of the class which needs to set connection to database before use.
	 */
	public DatabaseConnector() {}

	/**
	 * Creates an instance using the given connection.
	 * @param connection
	 */
	public DatabaseConnector(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Creates the required context to create a connection using the data source from tomcat.
	 */
	public boolean createConnection() {
		try {
			// Obtain our environment naming context
			Context context = new InitialContext();
			// Look up our data source
			Context envContext = (Context) context.lookup("java:comp/env");
			// DATA_SOURCE - check that this data source exists in your Tomcat environment
			DataSource datasource = (DataSource) envContext.lookup("jdbc/dbname");
			// Request a connection.
			connection = datasource.getConnection();
			return true;
		} catch (Exception ex) {
			Log.logger.severe("DB error/create Connection :" + ex.getMessage());
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Closes connection that has already been generated.
	 */
	public boolean closeConnection() {
		try {
			// Only SQLException is caught. Calling this before any connection exists throws a
			// NullPointerException to the caller.
			connection.close();
			return true;
		} catch (SQLException ex) {
			Log.logger.severe("DB error/Close connection :" + ex.getMessage());
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 	Executes the sql given by sql.
	 * @param sql
	 * @param autoconnect
	 */
	public boolean executeSQL(String sql, List<String> values, boolean autoconnect) {
		PreparedStatement statement;
		try {
			if (autoconnect) {
				// The boolean result is ignored. If connecting fails, prepareStatement below
				// fails, and the call returns false.
				createConnection();
			}
			statement = connection.prepareStatement(sql);
			Log.logger.info("Running SQL:" + sql);
			for (int i = 0; i < values.size(); i++) {
				// Quotes are doubled before binding, and executeQuery halves them on read. For
				// example, "O'Neil" is stored as "O''Neil" and read back as "O'Neil". Every value
				// is bound as a String.
				statement.setObject(i + 1, values.get(i).replaceAll("'", "''"));
			}
			statement.execute();
			statement.close();
			if (autoconnect) {
				closeConnection();
			}
			return true;
		} catch (SQLException ex) {
			Log.logger.info("SQL integrity violation occurred :" + ex.getMessage());
			if (autoconnect) {
				closeConnection();
			}
			return false;
		} catch (Exception ex) {
			Log.logger.info("DB error/ExecuteSQL " + ex.getMessage());
			ex.printStackTrace();
			if (autoconnect && connection != null) {
				closeConnection();
			}
			return false;
		}
	}

	/**
	 * 	Setting the autocommit mode.
	 * @param value
	 */
	public void setAutocommit(boolean value) {
		if (this.connection != null) {
			try {
				this.connection.setAutoCommit(value);
			} catch (SQLException ex) {
				Log.logger.info("DB error/Autocommit :" + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Commits the changes to the database.
	 */
	public boolean commit() {
		if (this.connection != null) {
			try {
				this.connection.commit();
			} catch (SQLException ex){
				Log.logger.severe("DB error/commit " + ex.getMessage());
				ex.printStackTrace();
				return false;
			}
		}
		// Returns true when there is no connection, because nothing was committed or lost.
		return true;
	}

	/**
	 * Rollback the database to the most recent commit.
	 */
	public boolean rollback(){
		if (this.connection != null) {
			try {
				this.connection.rollback();
			} catch (SQLException ex){
				Log.logger.severe("DB error/rollback " + ex.getMessage());
				ex.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the rows that pass the query, each as a map of column label to value.
	 */
	public List<Map> executeQuery(String sql, List<String> values, boolean autoconnect) {
		Log.logger.info("Executing query: " + sql);
		PreparedStatement statement;
		List<Map> resultSet = null;
		ResultSet rows;
		try {
			if (autoconnect){
				createConnection();
			}
			resultSet = new ArrayList<Map>();
			statement = connection.prepareStatement(sql);
			for (int i = 0; i < values.size(); i++) {
				statement.setObject(i + 1, values.get(i).replaceAll("'", "''"));
			}
			rows = statement.executeQuery();
			while (rows.next()) {
				Map m = new HashMap();
				String key = "";
				String value = "";
				// Keys are column labels, so SQL aliases such as "id" and "count" decide the map
				// keys that callers read.
				for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) { //Columns are indexed from 1 !
					key = rows.getMetaData().getColumnLabel(i);
					value = rows.getString(i);
					if(value != null) {
						value = value.replaceAll("''", "'");
					}
					m.put(key, value);
				}
				resultSet.add(m);
			}
			rows.close();
			statement.close();
			if (autoconnect) {
				closeConnection();
			}
			return resultSet; 
		} catch(SQLException e) {
			Log.logger.severe(e.getMessage());
			e.printStackTrace();
			if (autoconnect) {
				closeConnection();
			}
		}
		// After an SQLException, the rows collected so far are returned, which may be an empty
		// list.
		return resultSet;
	}

	/**
	 * 	Executes the query given by sql.
	 * @param sql
	 * @param autoconnect
	 */
	public List<Map> executeQuery(String sql, boolean autoconnect) {
		Log.logger.info("Executing query: " + sql);
		Statement statement;
		List<Map> resultSet = null;
		ResultSet rows;
		// This runs outside the try, and the sql is executed exactly as given, with no parameters.
		if (autoconnect){
			createConnection();
		}
		resultSet = new ArrayList<Map>();
		try {
			statement = connection.createStatement();
			rows = statement.executeQuery(sql);
			while (rows.next()) {
				Map m = new HashMap();
				String key = "";
				String value = "";
				for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) { //Columns are indexed from 1 !
					key = rows.getMetaData().getColumnLabel(i);
					value = rows.getString(i);
					if(value != null) {
						value = value.replaceAll("''", "'");
					}
					m.put(key, value);
				}
				resultSet.add(m);
			}
			rows.close();
			statement.close();
			if (autoconnect) {
				closeConnection();
			}
			return resultSet;
		} catch (SQLException ex) {
			Log.logger.severe("DB error/executeQuery " + ex.getMessage());
			ex.printStackTrace();
			if (autoconnect) {
				closeConnection();
			}
		}

		return resultSet;
	}

}
