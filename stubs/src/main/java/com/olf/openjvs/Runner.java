// Stand-in for the host API (com.olf.openjvs): not the real host.
// Starts a plug-in as the host would: loads the SQL files, builds the argument table of its kind, runs it, prints the outcome.
package com.olf.openjvs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage: {@code mvn -q exec:java -Dexec.args="<kind> <plug-in class> <data.sql> ..."}.
 * <p>
 * Kinds: {@code items} (module item list run), {@code module} (module data run), {@code generate}
 * (document generation), {@code dataload}, {@code opsservice} (trade operation service),
 * {@code script} (back-office script).
 * <p>
 * Before the run the database is emptied and loaded from the classpath files host_schema.sql,
 * host_schema_trade.sql and user_tables.sql (each skipped when absent), then from the data files
 * (statements end with ';' at a line end). Tables the data files may fill:
 * <ul>
 * <li>{@code run_event_data} (any columns): event data of modules, data loads and generation;</li>
 * <li>{@code run_items(internal_field_name, output_field_name)}: items of a module data run
 * (absent: all items of the module's item list run, output name = internal name);</li>
 * <li>{@code run_deal_info(tran_num)}: deals of an operation service (absent: the distinct
 * tran_num of run_event_data);</li>
 * <li>{@code run_settings(name, value)}: e.g. 'View/Process' = 'View' or 'Process' (default);
 * 'Dataload Script' = a data-load plug-in class run on the event data before the plug-in.</li>
 * </ul>
 * Printed: plug-in and kind, the plug-in's output, the script status, the argument table with its
 * sub-tables, and the rows the run added to or removed from the database tables.
 */
public final class Runner {
	private static final String[] KINDS = {"items", "module", "generate", "dataload", "opsservice", "script"};

	private Runner() {
	}

	public static void main(String[] args) {
		run(args);
	}

	/** Does the run, prints everything to System.out and returns all that was printed. */
	public static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		PrintStream tee = new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				copy.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				copy.write(b, off, len);
			}

			@Override
			public void flush() {
				out.flush();
			}
		}, true, StandardCharsets.UTF_8);
		System.setOut(tee);
		try {
			runKind(args);
		} catch (Throwable e) {
			System.out.println("Run failed: " + e);
		} finally {
			tee.flush();
			System.setOut(out);
		}
		return copy.toString(StandardCharsets.UTF_8);
	}

	private static void runKind(String[] args) throws Exception {
		if (args.length < 2 || !List.of(KINDS).contains(args[0])) {
			System.out.println("Usage: <" + String.join("|", KINDS) + "> <plug-in class> <data.sql> ...");
			return;
		}
		String kind = args[0];
		String className = args[1];
		System.out.println("Plug-in: " + className + " (kind: " + kind + ")");

		loadDatabase(args);
		IScript plugin = Util.plugin(className);
		Table eventData = eventData();
		String dataLoad = setting("Dataload Script", null);
		if (dataLoad != null && !kind.equals("dataload")) {
			// the host runs the document's data-load script on the event data before the plug-in
			System.out.println("Data load " + dataLoad + ": " + (Util.execute(Util.plugin(dataLoad), eventData) ? "succeeded" : "failed"));
		}
		Table argt;
		List<Transaction> deals = null;

		switch (kind) {
			case "items":
				argt = moduleArgt(1, Table.tableNew("ItemList"), eventData, plugin);
				break;
			case "module":
				argt = moduleArgt(0, itemsForDataRun(className, eventData), eventData, plugin);
				break;
			case "generate":
				argt = Table.tableNew("Generation Arguments");
				argt.addCols("S(col_name)S(col_data)A(doc_table)");
				argt.addRow();
				argt.setString("col_name", 1, "View/Process");
				argt.setString("col_data", 1, setting("View/Process", "Process"));
				argt.addRow();
				argt.setString("col_name", 2, "*SourceEventData");
				argt.setTable("doc_table", 2, eventData);
				break;
			case "dataload":
				argt = eventData;
				break;
			case "opsservice": {
				Table dealInfo = dealInfo();
				deals = new ArrayList<>();
				for (int row = 1; row <= dealInfo.getNumRows(); row++) {
					int tranNum = dealInfo.getInt("tran_num", row);
					Transaction tran = Transaction.retrieve(tranNum);
					if (Transaction.isNull(tran) != 0) {
						System.out.println("Deal " + tranNum + " not found");
					}
					deals.add(tran);
				}
				OpService.start(deals);
				argt = Table.tableNew("Ops Service Arguments");
				argt.addCols("A(Deal Info)");
				argt.addRow();
				argt.setTable("Deal Info", 1, dealInfo);
				break;
			}
			default:
				argt = Table.tableNew("Script Arguments");
		}

		Map<String, List<String>> before = snapshot();
		boolean succeeded;
		System.out.println("--- plug-in output ---");
		try {
			succeeded = Util.execute(plugin, argt);
		} catch (Exception | LinkageError e) {
			System.out.println("Uncaught exception: " + e);
			succeeded = false;
		}
		System.out.println("--- end of plug-in output ---");
		String serviceFailure = deals == null ? null : OpService.failMessage();
		if (deals != null && succeeded && serviceFailure == null) {
			for (Transaction tran : deals) {
				if (Transaction.isNull(tran) == 0) {
					tran.save();
				}
			}
		}
		System.out.println("Script status: " + (succeeded && serviceFailure == null ? "succeeded" : "failed"));
		if (serviceFailure != null) {
			System.out.println("Service failed: " + serviceFailure);
		}
		System.out.println("Argument table:");
		System.out.println(argt.toText());
		if (argt.getColNum("XmlData") > 0 && argt.getNumRows() > 0) {
			System.out.println("XmlData:");
			System.out.println(argt.getString("XmlData", 1));
		}
		printChanges(before, snapshot());
	}

	/** Empties the database and loads the schema files and the data files. */
	private static void loadDatabase(String[] args) throws Exception {
		DBase.reset();
		for (String resource : new String[] {"host_schema.sql", "host_schema_trade.sql", "user_tables.sql"}) {
			try (InputStream in = Runner.class.getClassLoader().getResourceAsStream(resource)) {
				if (in != null) {
					runSql(resource, new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
		}
		for (int i = 2; i < args.length; i++) {
			runSql(args[i], readFile(args[i]));
		}
	}

	private static String readFile(String name) throws IOException {
		Path path = Path.of(name);
		if (Files.exists(path)) {
			return Files.readString(path, StandardCharsets.UTF_8);
		}
		try (InputStream in = Runner.class.getClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException("Data file not found: " + name);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the statements of the SQL text; a statement ends with ';' at the end of a line. */
	private static void runSql(String source, String text) throws SQLException {
		try (Statement st = DBase.connection().createStatement()) {
			for (String sql : text.split(";[ \\t]*(\\r?\\n|$)")) {
				if (sql.replaceAll("(?m)^\\s*--.*$", "").isBlank()) {
					continue;
				}
				try {
					st.execute(sql);
				} catch (SQLException e) {
					throw new SQLException(source + ": " + e.getMessage(), e);
				}
			}
		}
	}

	private static boolean tableExists(String name) throws SQLException {
		try (ResultSet rs = DBase.connection().getMetaData().getTables(null, null, name, null)) {
			return rs.next();
		}
	}

	/** The rows of run_event_data (an empty table when there is none). */
	private static Table eventData() throws Exception {
		Table table = Table.tableNew("EventData");
		if (tableExists("run_event_data")) {
			query(table, "select * from run_event_data");
		}
		return table;
	}

	private static void query(Table table, String sql) throws OException {
		if (DBaseTable.execISql(table, sql) != DBaseTable.SUCCEED) {
			throw new OException(DBUserTable.dbRetrieveErrorInfo(DBaseTable.FAILED, sql));
		}
	}

	/** The value of the run setting, or the default. */
	private static String setting(String name, String defaultValue) throws Exception {
		if (!tableExists("run_settings")) {
			return defaultValue;
		}
		try (PreparedStatement ps = DBase.connection().prepareStatement("select value from run_settings where name = ?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getString(1) != null ? rs.getString(1) : defaultValue;
			}
		}
	}

	/** Deal Info: run_deal_info, else the distinct tran_num of run_event_data. */
	private static Table dealInfo() throws Exception {
		Table dealInfo = Table.tableNew("Deal Info");
		dealInfo.addCols("I(tran_num)");
		if (tableExists("run_deal_info")) {
			query(dealInfo, "select tran_num from run_deal_info");
		} else if (tableExists("run_event_data")) {
			query(dealInfo, "select distinct tran_num from run_event_data order by tran_num");
		}
		return dealInfo;
	}

	/**
	 * The module argument table: one row of GetItemList, ItemList, EventData, GenData (empty),
	 * ModuleName (the plug-in's simple class name) and XmlData (empty).
	 */
	private static Table moduleArgt(int getItemList, Table itemList, Table eventData, IScript plugin) throws OException {
		Table argt = Table.tableNew("Module Arguments");
		argt.addCols("I(GetItemList)A(ItemList)A(EventData)A(GenData)S(ModuleName)S(XmlData)");
		argt.addRow();
		argt.setInt("GetItemList", 1, getItemList);
		argt.setTable("ItemList", 1, itemList);
		argt.setTable("EventData", 1, eventData);
		argt.setTable("GenData", 1, Table.tableNew("GenData"));
		argt.setString("ModuleName", 1, plugin.getClass().getSimpleName());
		argt.setString("XmlData", 1, "");
		return argt;
	}

	/** The items of a data run: run_items, else all items of a silent item list run. */
	private static Table itemsForDataRun(String className, Table eventData) throws Exception {
		Table items = Table.tableNew("ItemList");
		items.addCols("S(item_group)S(item_label)S(internal_field_name)S(output_field_name)I(item_num)");
		if (tableExists("run_items")) {
			query(items, "select internal_field_name, output_field_name from run_items");
			return items;
		}
		IScript plugin = Util.plugin(className);
		Table argt = moduleArgt(1, Table.tableNew("ItemList"), eventData, plugin);
		PrintStream out = System.out;
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		try {
			Util.execute(plugin, argt);
		} finally {
			System.setOut(out);
		}
		Table listed = argt.getTable("ItemList", 1);
		int internal = listed.getColNum("internal_field_name");
		int output = listed.getColNum("output_field_name");
		int group = listed.getColNum("item_group");
		int label = listed.getColNum("item_label");
		for (int row = 1; row <= listed.getNumRows(); row++) {
			int r = items.addRow();
			items.setString("item_group", r, group > 0 ? listed.getString(group, row) : "");
			items.setString("item_label", r, label > 0 ? listed.getString(label, row) : "");
			items.setString("internal_field_name", r, listed.getString(internal, row));
			items.setString("output_field_name", r, listed.getString(internal, row));
			items.setInt("item_num", r, r);
		}
		return items;
	}

	/** All rows of every base table of the database, as text, by table name. */
	private static Map<String, List<String>> snapshot() throws SQLException {
		Map<String, List<String>> tables = new LinkedHashMap<>();
		Connection c = DBase.connection();
		List<String> names = new ArrayList<>();
		try (ResultSet rs = c.getMetaData().getTables(null, null, null, new String[] {"BASE TABLE", "TABLE"})) {
			while (rs.next()) {
				if (!"information_schema".equalsIgnoreCase(rs.getString("TABLE_SCHEM"))) {
					names.add(rs.getString("TABLE_SCHEM") + "." + rs.getString("TABLE_NAME"));
				}
			}
		}
		for (String name : names) {
			List<String> rows = new ArrayList<>();
			try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select * from " + quoted(name))) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					StringBuilder row = new StringBuilder();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						row.append(i > 1 ? ", " : "").append(md.getColumnLabel(i)).append('=').append(rs.getString(i));
					}
					rows.add(row.toString());
				}
			}
			tables.put(name.substring(name.indexOf('.') + 1), rows);
		}
		return tables;
	}

	private static String quoted(String schemaAndTable) {
		int dot = schemaAndTable.indexOf('.');
		return '"' + schemaAndTable.substring(0, dot) + "\".\"" + schemaAndTable.substring(dot + 1) + '"';
	}

	/** Prints per table the rows that the run added ("+") or removed ("-"); a changed row shows as both. */
	private static void printChanges(Map<String, List<String>> before, Map<String, List<String>> after) {
		System.out.println("Database changes:");
		boolean any = false;
		for (Map.Entry<String, List<String>> entry : after.entrySet()) {
			List<String> added = new ArrayList<>(entry.getValue());
			List<String> removed = new ArrayList<>(before.getOrDefault(entry.getKey(), List.of()));
			for (String row : entry.getValue()) {
				if (removed.remove(row)) {
					added.remove(row);
				}
			}
			if (added.isEmpty() && removed.isEmpty()) {
				continue;
			}
			any = true;
			System.out.println("Changed in " + entry.getKey() + ":");
			removed.forEach(row -> System.out.println("  - " + row));
			added.forEach(row -> System.out.println("  + " + row));
		}
		if (!any) {
			System.out.println("(none)");
		}
	}
}
