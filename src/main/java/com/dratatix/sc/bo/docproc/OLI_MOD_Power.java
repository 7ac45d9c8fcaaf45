package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.Instrument;
import com.olf.openjvs.OCalendar;
import com.olf.openjvs.ODateTime;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.Power;
import com.olf.openjvs.Ref;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Str;
import com.olf.openjvs.Table;
import com.olf.openjvs.Transaction;
import com.olf.openjvs.enums.DATE_FORMAT;
import com.olf.openjvs.enums.DATE_LOCALE;
import com.olf.openjvs.enums.FIXED_OR_FLOAT;
import com.olf.openjvs.enums.INS_TYPE_ENUM;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.olf.openjvs.enums.TABLE_SORT_DIR_ENUM;
import com.olf.openjvs.enums.TOOLSET_ENUM;
import com.olf.openjvs.enums.TRANF_FIELD;
import com.olf.openjvs.enums.VOLUME_TYPE;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Retrieves data for both supply & receipt Power instruments. Supports two
 * callback modes. (1) Return a table of available fields, (2) Return a table of
 * data generated for the specified supplied fields.
 * <p>
 * The following fields are made available:
 * <ul>
 * <li>Hours - the total delivery hours of the deal
 * <li>Pwr Product - the power product of the tran
 * <li>Is Std Pwr Product - tells you if the product is a standard Power product
 * <li>OASIS# - the contents of the Ref field
 * <li>Point of Receipt - the receipt location in the tran
 * <li>Point of Delivery - the delivery location in the tran
 * <li>Pricing Formula Exists - tells you if a pricing formula exists on the instrument
 * <li>Applicable Costs - the rate spread of the tran
 * <li>Details (Table-Flag) - requests the delivery details table
 * </ul>
 *
 */
@ScriptAttributes(allowNativeExceptions = false)
@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
public class OLI_MOD_Power extends OLI_MOD_ModuleBase implements IScript {

	protected ConstRepository _constRepo;
	/**
	 * Static, so the setting is shared by every instance in the same JVM.
	 */
	protected static boolean _viewTables = false;

	// Flag to show a delivery end at midnight as 24:00:00 of the previous day
	protected boolean adjustDeliEndAtMidnight;

	private static final int MAX_SECONDS_PER_DAY = 86400;

	@Override
	public void execute(IContainerContext context) throws OException {
		_constRepo = new ConstRepository("BackOffice", "OLI-Power");
		// The adjustment is on unless the repository holds a value other than 1.
		adjustDeliEndAtMidnight = _constRepo.getIntValue("Adjust Delivery End at Midnight", 1) == 1;
		initPluginLog();
		try {
			Table argt = context.getArgumentsTable();
			// A value of 1 asks for the item list. Any other value asks for the document data.
			int action = argt.getInt("GetItemList", 1);
			if (action == 1) {
				PluginLog.info("Generating item list");
				createItemsForSelection(argt.getTable("ItemList", 1));
			} else {
				PluginLog.info("Retrieving gen data");
				retrieveGenerationData();
				setXmlData(argt, getClass().getSimpleName());
			}
		} catch (Exception e) {
			// Exceptions are logged and not rethrown, so the exit status is still reported below.
			PluginLog.error("Exception: " + e.getMessage());
		}
		PluginLog.exitWithStatus();

	}

	/**
	 * Initialise the PluginLog object to allow logging to be sent to a file
	 * or to the OC "screen". The values specified within the ConstRepo
	 * determine exactly where to send the log text. If the ConstRepo does
	 * not contain the required entries, then the default settings are used.
	 */
	private void initPluginLog() {
		String logLevel = "Error";
		String defaultLogFile = getClass().getSimpleName() + ".log";
		String defaultLogDir = null;
		try {
			logLevel = _constRepo.getStringValue("logLevel", logLevel);
			String logFile = _constRepo.getStringValue("logFile", defaultLogFile);
			String logDir = _constRepo.getStringValue("logDir", defaultLogDir);
			if (logDir == null) {
				PluginLog.init(logLevel);
			} else {
				PluginLog.init(logLevel, logDir, logFile);
			}
		} catch (Exception e) {
			// Logging not working - must allow plug-in to continue.
		}
		try {
			// Tables are shown only at DEBUG level and when viewTablesInDebugMode is "yes".
			_viewTables = logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG)
					&& _constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes");
		} catch (Exception e) {
			// Logging not working - must allow plug-in to continue.
		}
	}

	private void createItemsForSelection(Table items) throws OException {
		createDeliveryInfoItems(items);

		if (_viewTables) {
			items.viewTable();
		}
	}

	private void createDeliveryInfoItems(Table items) throws OException {
		String description = null;
		String group = "Power, Delivery Info";
		String group_display = "Power, Delivery Info";
		ItemList.add(items, group_display, "Details (Table-Flag)", "olfDeliDetailsFlag", 1); // This is a flag to generate the delivery details table
		ItemList.add(items, group_display, "Hours", "olfHours", 1);
		ItemList.add(items, group_display, "Pwr Product", "olfPWRProduct", 1);
		ItemList.add(items, group_display, "Is Std Pwr Product", "olfIsStdPWRProduct", 1);
		ItemList.add(items, group_display, "OASIS#", "olfOasisNum", 1); // get value from ref field
		ItemList.add(items, group_display, "Point of Receipt", "olfPorLoc", 1);
		ItemList.add(items, group_display, "Point of Delivery", "olfPodLoc", 1);
		ItemList.add(items, group_display, "Pricing Formula Exists", "olfPricFormuExists", 1);
		ItemList.add(items, group_display, "Applicable Costs", "olfPricBandPrice", 1);
	}

	// Gather the data and populate gen data table for the selected fields
	private void retrieveGenerationData() throws OException {
		Table eventData = getEventDataTable();
		Table genData = getGenDataTable();
		Table items = getItemListTable();

		Transaction tran = null;
		String outputField_Hours = null;
		boolean displayDeliveryDetails = false;
		int row_Count, internalField_Col, outputField_Col;

		int insNum, tranNum, insType;

		// Makes sure there is a first row for the field values written below.
		if (genData.getNumRows() == 0) {
			genData.addRow();
		}

		tranNum = eventData.getInt("tran_num", 1);

		insNum = eventData.getInt("ins_num", 1);

		tran = retrieveTransactionObjectFromArgt(tranNum);
		if (Transaction.isNull(tran) == 1) {
			PluginLog.error("Unable to retrieve transaction info due to invalid transaction object found. Tran#"
					+ tranNum);
		} else {

			// Make sure tran is not on the wrong toolset, if it is, kick out of this
			// document call back now
			if (tran.getFieldInt(TRANF_FIELD.TRANF_TOOLSET_ID.toInt()) != TOOLSET_ENUM.POWER_TOOLSET.toInt()) {
				PluginLog.warn("Toolset is not a Power toolset!");
				return;
			}

			// Fill in all the selected items for the document request within gen data table
			Map<String, String> outputMap = new HashMap<String, String>();
			row_Count = items.getNumRows();
			internalField_Col = items.getColNum("internal_field_name");
			outputField_Col = items.getColNum("output_field_name");
			for (int itemRow = 1; itemRow <= row_Count; itemRow++) {
				String internalField = items.getString(internalField_Col, itemRow);
				String outputField = items.getString(outputField_Col, itemRow);
				if (internalField == null || internalField.trim().length() == 0) {
					continue;
				}

				// These name columns of the delivery details table rather than single gen data
				// fields.
				if (internalField.equalsIgnoreCase("olfDeliFromDate")
						|| internalField.equalsIgnoreCase("olfDeliFromTime")
						|| internalField.equalsIgnoreCase("olfDeliToDate")
						|| internalField.equalsIgnoreCase("olfDeliToTime")
						|| internalField.equalsIgnoreCase("olfDeliPrice")
						|| internalField.equalsIgnoreCase("olfDeliVolume")
						|| internalField.equalsIgnoreCase("olfDeliUnit")
						|| internalField.equalsIgnoreCase("olfDeliCurrency")) {
					outputMap.put(internalField, outputField);
				} else if (internalField.equalsIgnoreCase("olfDeliDetailsFlag")) {
					displayDeliveryDetails = true;
				} else if (internalField.equalsIgnoreCase("olfHours")) {
					// The total number of delivery hours is written to this output field
					// when the delivery details are built.
					outputField_Hours = outputField;
				} else if (internalField.equalsIgnoreCase("olfPWRProduct")) {
					GenData.setField(genData, outputField, tran.getField(TRANF_FIELD.TRANF_PWR_PRODUCT.toInt()));
				} else if (internalField.equalsIgnoreCase("olfIsStdPWRProduct")) {
					GenData.setField(genData, outputField,
							isStandardPwrProduct(tran.getField(TRANF_FIELD.TRANF_PWR_PRODUCT.toInt()),
									tran.getFieldInt(TRANF_FIELD.TRANF_PWR_PRODUCT.toInt())) ? 1 : 0);
				} else if (internalField.equalsIgnoreCase("olfOasisNum")) {
					GenData.setField(genData, outputField, tran.getField(TRANF_FIELD.TRANF_AREF.toInt()));
				} else if (internalField.equalsIgnoreCase("olfPorLoc")) {
					GenData.setField(genData, outputField, tran.getField(TRANF_FIELD.TRANF_POR_LOCATION.toInt()));
				} else if (internalField.equalsIgnoreCase("olfPodLoc")) {
					GenData.setField(genData, outputField, tran.getField(TRANF_FIELD.TRANF_POD_LOCATION.toInt()));
				} else if (internalField.equalsIgnoreCase("olfPricFormuExists")) {
					Table ins_formula = null;
					String sql, tcl_ret;
					int formulaExists;

					// Does formula exist?
					ins_formula = Table.tableNew();
					// Only whether any formula row exists matters. Any count maps to 1 and indexes
					// the No/Yes reference table.
					sql = "select * from ins_formula where ins_num=" + insNum;
					DBaseTable.execISql(ins_formula, sql);
					formulaExists = (ins_formula.getNumRows() == 0) ? 0 : 1;
					tcl_ret = Ref.getName(SHM_USR_TABLES_ENUM.NO_YES_TABLE, formulaExists);
					ins_formula.destroy();
					GenData.setField(genData, outputField, tcl_ret);
				} else if (internalField.equalsIgnoreCase("olfPricBandPrice")) {
					// Side 0 is the default. If the instrument type lookup fails, the side 0 value
					// is kept.
					double pricBandPrice = tran.getFieldDouble(TRANF_FIELD.TRANF_RATE_SPD.toInt(), 0);
					try {
						insType = tran.getInsType();
						// For transmission spread links the rate spread is taken from side 2
						if (INS_TYPE_ENUM.power_transmission_spread_link.toInt() == Instrument.getBaseInsType(insType)) {
							pricBandPrice = tran.getFieldDouble(TRANF_FIELD.TRANF_RATE_SPD.toInt(), 2);
						}
					} catch (OException oex) {
						PluginLog.warn(oex.toString());
					}
					GenData.setField(genData, outputField, pricBandPrice);
				}
			}

			// The delivery details table is also built when only the hours are requested,
			// as the hours are computed along with it.
			if (displayDeliveryDetails) {
				Table deliveryDetails = getDeliveryDetailsTable(tran, tranNum, outputField_Hours, genData);
				deliveryDetails.setTableName("OLI Delivery Info");
				int eventDate = eventData.getDate("event_date", 1);
				int eventType = eventData.getInt("event_type", 1);
				int eventInsType = eventData.getInt("ins_type", 1);
				// Column-wide setters give every delivery row the same event values.
				deliveryDetails.addCols("S(olfDeliEventDate) S(olfDeliEventType) S(olfDeliInsType)");
				deliveryDetails.setColValString("olfDeliEventDate", OCalendar.formatDateInt(eventDate,
						DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH, DATE_LOCALE.DATE_LOCALE_EUROPE));
				deliveryDetails.setColValString("olfDeliEventType",
						Ref.getName(SHM_USR_TABLES_ENUM.EVENT_TYPE_TABLE, eventType));
				deliveryDetails.setColValString("olfDeliInsType",
						Ref.getName(SHM_USR_TABLES_ENUM.INSTRUMENTS_TABLE, eventInsType));
				deliveryDetails.addCols("S(olfDealStartDate) S(olfDealMatDate)");
				String sql = "select start_date,maturity_date from ab_tran where tran_num=" + tranNum;
				Table dates = Table.tableNew();
				// The deal start and maturity columns stay empty when the query fails or finds no
				// row.
				if (DBaseTable.execISql(dates, sql) == OLF_RETURN_SUCCEED) {
					if (dates.getNumRows() > 0) {
						int startDate = dates.getDate("start_date", 1);
						int matDate = dates.getDate("maturity_date", 1);
						deliveryDetails.setColValString("olfDealStartDate", OCalendar.formatDateInt(startDate,
								DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH, DATE_LOCALE.DATE_LOCALE_EUROPE));
						deliveryDetails.setColValString("olfDealMatDate", OCalendar.formatDateInt(matDate,
								DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH, DATE_LOCALE.DATE_LOCALE_EUROPE));
					}

				}
				dates.destroy();
				GenData.setField(genData, deliveryDetails);
			} else if (outputField_Hours != null) {
				Table dummy = getDeliveryDetailsTable(tran, tranNum, outputField_Hours, genData);
				// Do nothing with this table
				dummy.destroy();
			}
		}

		if (_viewTables) {
			eventData.viewTable();
			genData.viewTable();
			items.viewTable();
		}
	}

	/**
	 * This is the main method of this class, return a table with all the
	 * delivery info details filled out, including the timezone column.
	 * 
	 * @param pwrTran
	 * @param tranNum
	 * @param hoursFieldName
	 * @param gen_data
	 * @return
	 * @throws OException
	 */
	Table getDeliveryDetailsTable(Transaction pwrTran, int tranNum, String hoursFieldName, Table gen_data)
			throws OException {
		int instType = pwrTran.getFieldInt(TRANF_FIELD.TRANF_INS_TYPE.toInt());
		int totSecs = 0;
		int ii;
		int productHours = 0;
		Double productHoursDbl = 0.0;
		Table productTable, details;

		int timezoneNumId = pwrTran.getFieldInt(TRANF_FIELD.TRANF_TIME_ZONE.toInt());

		int retVal = 0;

		int matrixId;
		String pwrProduct = pwrTran.getField(TRANF_FIELD.TRANF_PWR_PRODUCT.toInt());
		int pwrProductId = pwrTran.getFieldInt(TRANF_FIELD.TRANF_PWR_PRODUCT.toInt());
		int indexGroupId = pwrTran.getFieldInt(TRANF_FIELD.TRANF_PROJ_INDEX.toInt());
		boolean isStandardProduct = isStandardPwrProduct(pwrProduct, pwrProductId);

		// Start by retrieving the actual delivery details - start and end date
		details = Table.tableNew();
		StringBuilder sql = new StringBuilder();
		sql
				.append("SELECT param_seq_num, profile_seq_num, gmt_start_date_time, gmt_end_date_time, loc_start_date_time, loc_end_date_time, ");
		sql.append("schedule_rate, price, unit ");
		sql.append("FROM tran_schedule_details_view WHERE tran_num = ");
		sql.append(tranNum);
		sql.append(" AND status = ");
		sql.append(VOLUME_TYPE.VOLUME_TYPE_TRADING.toInt());
		sql
				.append(" ORDER BY param_seq_num, profile_seq_num, gmt_start_date_time, gmt_end_date_time");
		DBaseTable.execISql(details, sql.toString());
		// Trading-status schedule rows are used first. Exercised rows are read only when no
		// trading rows exist.
		if (details.getNumRows() < 1) {
			// Grab from exercised
			details.destroy();
			details = Table.tableNew();
			sql.setLength(0);
			sql
					.append("SELECT param_seq_num, profile_seq_num, gmt_start_date_time, gmt_end_date_time, loc_start_date_time, loc_end_date_time, ");
			sql.append("schedule_rate, price, unit ");
			sql.append("FROM tran_schedule_details_view WHERE tran_num = ");
			sql.append(tranNum);
			sql.append(" AND status = ");
			sql.append(VOLUME_TYPE.VOLUME_TYPE_EXERCISED.toInt());
			sql
					.append(" ORDER BY param_seq_num, profile_seq_num, gmt_start_date_time, gmt_end_date_time");
			DBaseTable.execISql(details, sql.toString());
		}

		// The unit id is turned into its name, so later code can read it with getString.
		details.setColFormatAsRef("unit", SHM_USR_TABLES_ENUM.IDX_UNIT_TABLE);
		details.convertColToString(details.getColNum("unit"));

		int rows = details.getNumRows();

		int start_date = pwrTran.getFieldInt(TRANF_FIELD.TRANF_START_DATE.toInt());
		int mat_date = pwrTran.getFieldInt(TRANF_FIELD.TRANF_MAT_DATE.toInt());

		if (rows > 0) {
			Double newPrice;
			double accumucatedPrice = 0.0;

			for (ii = 1; ii <= rows; ii++) {
				// Keep track of the total seconds over all schedule details
				ODateTime startDt = details.getDateTime("gmt_start_date_time", ii);
				ODateTime endDt = details.getDateTime("gmt_end_date_time", ii);

				totSecs += startDt.computeTotalSecondsInGMTDateRange(endDt);

				// Absolute prices are summed so that positive and negative prices cannot cancel
				// out. For example, +5 and -5 give 10, not 0.
				newPrice = details.getDouble("price", ii);
				if (newPrice < 0) {
					accumucatedPrice -= newPrice;
				} else {
					accumucatedPrice = accumucatedPrice + newPrice;
				}

			}
			// Whole hours are truncated, while the double keeps the fraction. 5400 seconds gives 1
			// hour and 1.5.
			productHours = totSecs / 3600;
			productHoursDbl = ((double) totSecs) / 3600;
			// No prices on the schedule details - take them from the events instead
			if (Math.abs(accumucatedPrice) < .00000009) {
				StringBuilder sql2 = new StringBuilder();
				sql2.append("select distinct ins_seq_num profile_seq_num, para_price_rate price ");
				sql2.append("from ab_tran_event ");
				sql2.append("where event_type=7 and tran_num=");
				sql2.append(tranNum);
				Table prices = Table.tableNew();
				DBaseTable.execISql(prices, sql2.toString());
				// Overwrites the price of each detail row whose profile_seq_num matches an event's
				// ins_seq_num.
				details.select(prices, "price", "profile_seq_num EQ $profile_seq_num");
				prices.destroy();
			}
		} else {
			// Without schedule rows, hours are summed per distinct price band of the product
			// matrix from start to maturity date. The result is whole hours only.
			Table productList = Power.expandProductTable(pwrProductId, 0);

			if (Table.isTableValid(productList) > 0) {
				matrixId = productList.getInt("matrix_id", 1);

				productTable = Table.tableNew();
				StringBuilder hours = new StringBuilder();
				hours
						.append("SELECT DISTINCT price_band_id FROM pwr_product_matrix_detail WHERE matrix_id = "
								+ matrixId);
				DBaseTable.execISql(productTable, hours.toString());
				rows = productTable.getNumRows();

				for (int ix = 1; ix <= rows; ix++) {
					productHours = productHours
							+ Power.computeDeliveryHoursInPeriod(indexGroupId, pwrProductId,
									productTable.getInt(1, ix), start_date, 0, mat_date, MAX_SECONDS_PER_DAY);
				}
				productHoursDbl = (1.0) * productHours;
				PluginLog.warn("olfHours may not reflect the correct fractional value");
				productList.destroy();
				productTable.destroy();
			} else {
				retVal = 0;
			}
		}
		// The currency of the first schedule parameter goes to olfDeliCurrency, and side 1 goes to
		// olfDeliCurrencyS2.
		int paramSeqNum = details.getInt("param_seq_num", 1);
		Table deliveryInfo = generateDeliveryInfo(details, tranNum, start_date, mat_date, timezoneNumId,
				isStandardProduct, instType,
				pwrTran.getField(TRANF_FIELD.TRANF_CURRENCY.toInt(), paramSeqNum),
				pwrTran.getField(TRANF_FIELD.TRANF_CURRENCY.toInt(), 1));

		details.destroy();

		// Hours are written only when the Hours item was selected.
		if (hoursFieldName != null) {
			GenData.setField(gen_data, hoursFieldName, Str.doubleToStr(productHoursDbl));
		}

		return deliveryInfo;
	}

	/**
	 * This method converts a passed in total secs as an int down to a string
	 * that has a minimum of HH:MI:SS, and more for longer time values, where
	 * they will look like HHHH:MI:SS.
	 * 
	 * @return The formatted time string.
	 */

	String convertSecToString(int curSecs) throws OException {
		// Hours are not wrapped at 24. 86400 gives "24:00:00" and 90061 gives "25:01:01". Hours of
		// 100 or more print with more than two digits.
		int curHours = curSecs / 3600;
		int curMins = (curSecs % 3600) / 60;
		// Seconds within the hour, then seconds within the minute. For 3725 this is 125, then 5.
		int secToConvert = curSecs % 3600;
		int curSecons = secToConvert % 60;

		String timeString;
		if (curHours < 10) {
			timeString = "0" + Str.intToStr(curHours);
		} else {
			timeString = Str.intToStr(curHours);
		}

		if (curMins < 10) {
			timeString += ":0" + Str.intToStr(curMins);
		} else {
			timeString += ":" + Str.intToStr(curMins);
		}

		if (curSecons < 10) {
			timeString += ":0" + Str.intToStr(curSecons);
		} else {
			timeString += ":" + Str.intToStr(curSecons);
		}

		return timeString;
	}

	/**
	 * Retrieves the summed absolute payment and notional of the profiles of
	 * the given transaction, restricted to the fixed/float side requested.
	 * 
	 * @param tranNum
	 *            The transaction number
	 * @param fx_flt
	 *            The fixed/float side to sum up
	 * @param insType
	 *            The instrument type of the transaction
	 * @return A table with the columns tran_num, ohd_pymt and ohd_notnl
	 */

	Table retrieveProfileTable(int tranNum, FIXED_OR_FLOAT fx_flt, int insType) throws OException {
		String sql = null;
		Table profile = Table.tableNew();

		String param_filter = null; // filter applied to correct sep num based on fixed/float
		// GREEN-PHYS always reads parameter 2, whatever fixed/float side is passed.
		if (insType == Ref.getValue(SHM_USR_TABLES_ENUM.INSTRUMENTS_TABLE, "GREEN-PHYS")) {
			// GREEN-PHYS uses the second param seq num
			param_filter = " AND p.param_seq_num = 2";
		} else {
			param_filter = " AND p.fx_flt = " + fx_flt.toInt();
		}

		// Signs are removed after summing, so the table holds one row per transaction with
		// non-negative totals.
		sql = "SELECT tran_num, abs(sum(pro.pymt)) ohd_pymt, abs(sum(pro.notnl))" + " ohd_notnl "
				+ "  FROM ab_tran t"
				+ "     , parameter p"
				+ "     , profile pro"
				+ " WHERE t.tran_num = " + tranNum + "   AND t.ins_num = p.ins_num" + param_filter
				+ "   AND p.ins_num = pro.ins_num" + "   AND p.param_seq_num = pro.param_seq_num"
				+ " GROUP BY tran_num";

		DBaseTable.execISql(profile, sql);
		return (profile);
	}

	// Greatest common divisor
	private final int ggt(int a, int b) {
		// Euclid's method. ggt(2400, 3600) steps to ggt(3600, 2400), then ggt(2400, 1200), then
		// ggt(1200, 0), and returns 1200.
		return b == 0 ? a : ggt(b, a % b);
	}

	/**
	 *
	 * @param sourceTable
	 * @param tranNum
	 * @param startDate
	 * @param matDate
	 * @param timeZoneNumId the time zone id the GMT times are converted to
	 * @param singleRow
	 * @param instrumentType
	 * @param currency
	 * @param currencyS2
	 * @return
	 * @throws OException
	 */
	Table generateDeliveryInfo(Table sourceTable, int tranNum, int startDate, int matDate, int timeZoneNumId,
							   boolean singleRow, int instrumentType, String currency, String currencyS2)
			throws OException {
		int currRow = 0;

		int i, j;
		int increment, rows;
		int totTxnSecs;
		int startSecs;
		int endSecs;
		int remainder;
		double curPrice;
		double curVolume;
		ODateTime odt;
		ODateTime gmtStartTime;
		ODateTime gmtEndTime;

		//
		// Sort the records by their GMT start time
		//
		sourceTable.sortCol("gmt_start_date_time", TABLE_SORT_DIR_ENUM.TABLE_SORT_DIR_ASCENDING);

		Table interimData = Table.tableNew("Delivery Info");

		String columnList = "S(olfDeliFromDate) S(olfDeliFromTime) S(olfDeliToDate) S(olfDeliToTime) S(olfDeliPrice) S(olfDeliVolume) S(olfDeliUnit) S(olfDeliCurrency) S(olfDeliCurrencyS2) S(olfDeliTimeZone)";
		interimData.addCols(columnList);

		// Value used for the periods without delivery
		String zeroValue = Str.doubleToStr(0.0);

		rows = sourceTable.getNumRows();

		// This flag is the standard-product test from the caller. A standard product gets one
		// summary row from the first start to the last end.
		if (singleRow) {
			// Only remaining data will have one row, so favour a more straightforward
			// approach
			currRow = interimData.addRow();

			// Rows are sorted by GMT start, so row 1 holds the earliest start and the last row
			// holds the latest end.
			int endDate = sourceTable.getDate("loc_end_date_time", rows);
			int endTime = sourceTable.getTime("loc_end_date_time", rows);

			// Show an end at midnight as 24:00:00 of the previous day
			// Only if we're adjusting the time AND the time value is midnight
			if (adjustDeliEndAtMidnight && endTime == 0) {
				endDate--;
				endTime = MAX_SECONDS_PER_DAY;
			}

			interimData
					.setString(
							"olfDeliFromDate",
							1,
							OCalendar.formatDateInt(
									sourceTable.getDate("loc_start_date_time", 1),
									DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH, DATE_LOCALE.DATE_LOCALE_EUROPE));
			interimData.setString(
					"olfDeliToDate",
					1,
					OCalendar.formatDateInt(endDate, DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH,
							DATE_LOCALE.DATE_LOCALE_EUROPE));
			interimData.setString("olfDeliFromTime", 1,
					convertSecToString(sourceTable.getTime("loc_start_date_time", 1)));
			interimData.setString("olfDeliToTime", 1, convertSecToString(endTime));
			interimData.setString("olfDeliPrice", 1, Str.doubleToStr(sourceTable.getDouble("price", 1)));
			interimData.setString("olfDeliVolume", 1, Str.doubleToStr(sourceTable.getDouble("schedule_rate", 1)));
			interimData.setString("olfDeliUnit", 1, sourceTable.getString("unit", 1));
		} else {
			// A one-day deal is broken down on an intraday time grid. Longer deals get one summary
			// row priced from the fixed-side profiles.
			if (startDate == matDate) {
				// Really simple single day single time scale - no monthly data to base any
				// guesses from - all based on sourceTable data
				increment = 3600;

				// Loop through the gmt_start/end_date_times,
				// and determine the smallest required increment
				int rowIndex = sourceTable.getNumRows() + 1;
				// Walks the rows from last to first. Only the smallest increment is kept, so the
				// order does not change the result.
				while (--rowIndex > 0) {

					// Length of this row in seconds: day number times 86400 plus the time of day,
					// end minus start. For example, a row from 10:00 to 11:15 on the same day
					// gives 4500 seconds, with a remainder of 900 past the full hour.
					totTxnSecs = (sourceTable.getDate("gmt_end_date_time", rowIndex) * MAX_SECONDS_PER_DAY)
							+ sourceTable.getTime("gmt_end_date_time", rowIndex)
							- (sourceTable.getDate("gmt_start_date_time", rowIndex) * MAX_SECONDS_PER_DAY)
							- sourceTable.getTime("gmt_start_date_time", rowIndex);
					remainder = totTxnSecs % 3600;

					// Maps the odd minutes past the hour onto a grid size that divides them
					// evenly. 40 minutes becomes 20 (two steps), 45 becomes 15 (three steps) and
					// 50 becomes 10 (five steps). 25 and 35 minutes, whole hours (remainder 0) and
					// any other value fall back to an hourly grid.
					switch (remainder) {
					case 300:  // 5 minutes
						break;
					case 600: // 10 minutes
						break;
					case 900: // 15 minutes
						break;
					case 1200: // 20 minutes
						break;
					case 1800: // 30 minutes
						break;
					case 3600:
						break;
					case 1500: // 25 minutes
						remainder = 3600;
						break;
					case 2100: // 35 minutes
						remainder = 3600;
						break;
					case 2400: // 40 minutes
						remainder = 1200;
						break;
					case 2700: // 45 minutes
						remainder = 900;
						break;
					case 3000: // 50 minutes
						remainder = 600;
						break;

					default:
						remainder = 3600;
						break;
					}

					if (remainder > 0) {
						increment = min(increment, remainder);
					}

				}
				// If we've come down to a negative value - default to an hourly increment
				if (increment <= 0) {
					increment = 3600;
				}

				if (increment % 300 > 0) {
					PluginLog.warn("Increment found is odd to smallest allowed increment of five minutes");
					increment = 3600;
				}

				PluginLog.debug("Increment is " + (increment / 60) + " minutes");

				// A single ODateTime is reused as the output of every GMT conversion in this
				// branch and destroyed at the end of it. The GMT start and end are copies of the
				// schedule's cells, so moving them to the grid leaves the schedule as it is.
				odt = ODateTime.dtNew();
				gmtStartTime = ODateTime.dtNew();
				gmtEndTime = ODateTime.dtNew();
				sourceTable.getDateTime("gmt_start_date_time", 1).convertFromGMT(odt, timeZoneNumId);
				startSecs = 0;
				endSecs = odt.getTime();

				// Fill in empty periods up to the start of the first delivery
				for (i = startSecs, j = endSecs - (endSecs % increment); i < j; i += increment) {
					currRow = interimData.addRow();
					interimData.setString("olfDeliFromTime", currRow, convertSecToString(i));
					interimData.setString("olfDeliToTime", currRow, convertSecToString(i + increment));
					interimData.setString("olfDeliVolume", currRow, zeroValue);
					interimData.setString("olfDeliPrice", currRow, zeroValue);
				}

				for (i = 1; i <= rows; i++) {
					//
					// Overlay price data with relevant (and actual) price information
					// Firstly, need to split across time scale
					//
					curVolume = sourceTable.getDouble("schedule_rate", i);
					curPrice = sourceTable.getDouble("price", i);
					gmtStartTime.setDateTime(sourceTable.getDate("gmt_start_date_time", i), sourceTable.getTime("gmt_start_date_time", i));
					gmtEndTime.setDateTime(sourceTable.getDate("gmt_end_date_time", i), sourceTable.getTime("gmt_end_date_time", i));

					gmtStartTime.convertFromGMT(odt, timeZoneNumId);
					startSecs = odt.getTime();

					gmtEndTime.convertFromGMT(odt, timeZoneNumId);
					endSecs = odt.getTime();

					//
					// Increment start time here, and add any start margin if required
					//
					remainder = startSecs % increment;

					startSecs -= remainder;
					if (remainder > 0) {
						//
						// There's been an offest in the start time - fill in data up until
						// the point in time where we can cleanly start a price
						//
						currRow = interimData.addRow();
						interimData.setString("olfDeliFromTime", currRow, convertSecToString(startSecs));
						startSecs += remainder;
						interimData.setString("olfDeliToTime", currRow, convertSecToString(startSecs));
						interimData.setString("olfDeliVolume", currRow, zeroValue);
						interimData.setString("olfDeliPrice", currRow, zeroValue);

						// And one later from where we can insert the real delivery info
						currRow = interimData.addRow();
						interimData.setString("olfDeliFromTime", currRow, convertSecToString(startSecs));

						// Go forward up to the next full increment
						startSecs += increment - remainder;
						interimData.setString("olfDeliToTime", currRow, convertSecToString(startSecs));
						// Insert the price data for the current period
						interimData.setString("olfDeliVolume", currRow, Str.doubleToStr(curVolume));
						interimData.setString("olfDeliPrice", currRow, Str.doubleToStr(curPrice));

						gmtStartTime.addSecondsToDateTime(gmtStartTime, increment - remainder);
					}

					//
					// Move end of period information to the nearest complete increment.
					//
					remainder = endSecs % increment;
					// If there is a final odd period to deal with, back it up to the lowest
					// point, and deal with the remaining period using the fractional behaviour shown
					// above.
					if (remainder > 0) {
						// Back off the end date time by a partial quantity
						gmtEndTime.addSecondsToDateTime(gmtEndTime, -remainder);
					}

					// The local start time is recomputed from the GMT time on every step, so each
					// row follows the time zone conversion rather than a running counter.
					while (gmtStartTime.computeTotalSecondsInGMTDateRange(gmtEndTime) > 0) {
						gmtStartTime.convertFromGMT(odt, timeZoneNumId);
						startSecs = odt.getTime();
						currRow = interimData.addRow();
						interimData.setString("olfDeliFromTime", currRow, convertSecToString(startSecs));
						startSecs += increment;
						interimData.setString("olfDeliToTime", currRow, convertSecToString(startSecs));
						interimData.setString("olfDeliVolume", currRow, Str.doubleToStr(curVolume));
						interimData.setString("olfDeliPrice", currRow, Str.doubleToStr(curPrice));
						gmtStartTime.addSecondsToDateTime(gmtStartTime, increment);
					}

					// If there was an offset in the end time, then fill out the details for the
					// trailing end of this segment
					if (remainder > 0) {
						// The remaining partial quantity of the delivery
						currRow = interimData.addRow();
						interimData.setString("olfDeliFromTime", currRow, convertSecToString(startSecs));
						startSecs += remainder;
						interimData.setString("olfDeliToTime", currRow, convertSecToString(startSecs));
						interimData.setString("olfDeliVolume", currRow, Str.doubleToStr(curVolume));
						interimData.setString("olfDeliPrice", currRow, Str.doubleToStr(curPrice));

						// One more for the missed partial increment
						currRow = interimData.addRow();
						interimData.setString("olfDeliFromTime", currRow, convertSecToString(startSecs));
						// Go forward up to the next full increment
						startSecs += increment - remainder;
						interimData.setString("olfDeliToTime", currRow, convertSecToString(startSecs));
						interimData.setString("olfDeliVolume", currRow, zeroValue);
						interimData.setString("olfDeliPrice", currRow, zeroValue);

						gmtStartTime.addSecondsToDateTime(gmtStartTime, increment - remainder);
					}

					// Between two consecutive rows, the end of this row is rounded up and the next
					// start is rounded down to the grid. Empty rows fill the span in between. For
					// example, with a 15-minute grid, an end at 10:20 becomes 10:30 and a next
					// start at 11:10 becomes 11:00.
					if (i < rows) {
						//
						// There's another price row - check if there is a missing segment
						// between the end of this segment and the start of the next
						// and fill it in if required
						//
						gmtEndTime.setDateTime(sourceTable.getDate("gmt_end_date_time", i), sourceTable.getTime("gmt_end_date_time", i));

						gmtStartTime.setDateTime(sourceTable.getDate("gmt_start_date_time", i + 1), sourceTable.getTime("gmt_start_date_time", i + 1));

						gmtEndTime.convertFromGMT(odt, timeZoneNumId);
						startSecs = odt.getTime();

						gmtStartTime.convertFromGMT(odt, timeZoneNumId);
						endSecs = odt.getTime();

						remainder = startSecs % increment;
						if (remainder > 0) {
							gmtEndTime.addSecondsToDateTime(gmtEndTime, increment - remainder);
							startSecs += increment - remainder;
						}

						remainder = endSecs % increment;
						if (remainder > 0) {
							gmtStartTime.addSecondsToDateTime(gmtStartTime, -remainder);
							endSecs -= remainder;
						}

						while (gmtEndTime.computeTotalSecondsInGMTDateRange(gmtStartTime) > 0) {
							currRow = interimData.addRow();
							interimData.setString("olfDeliFromTime", currRow, convertSecToString(startSecs));
							startSecs += increment;
							interimData.setString("olfDeliToTime", currRow, convertSecToString(startSecs));
							interimData.setString("olfDeliVolume", currRow, zeroValue);
							interimData.setString("olfDeliPrice", currRow, zeroValue);

							gmtEndTime.addSecondsToDateTime(gmtEndTime, increment);
						}
					}
				}

				// Fill in empty periods from the end of the last delivery up to end of day
				for (i = startSecs, j = MAX_SECONDS_PER_DAY; i < j; i += increment) {
					currRow = interimData.addRow();
					interimData.setString("olfDeliFromTime", currRow, convertSecToString(i));
					interimData.setString("olfDeliToTime", currRow, convertSecToString(i + increment));
					interimData.setString("olfDeliVolume", currRow, zeroValue);
					interimData.setString("olfDeliPrice", currRow, zeroValue);
				}

				interimData
						.setColValString(
								"olfDeliFromDate",
								OCalendar.formatDateInt(startDate, DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH,
										DATE_LOCALE.DATE_LOCALE_EUROPE));
				interimData
						.setColValString("olfDeliToDate",
								OCalendar.formatDateInt(matDate, DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH,
										DATE_LOCALE.DATE_LOCALE_EUROPE));

				// The unit of the first schedule row is used for every row.
				interimData.setColValString("olfDeliUnit", sourceTable.getString("unit", 1));

				odt.destroy();
				gmtStartTime.destroy();
				gmtEndTime.destroy();
			} else {
				Table txnMonthlyData = retrieveProfileTable(tranNum, FIXED_OR_FLOAT.FIXED_RATE, instrumentType);
				double totalNotional = txnMonthlyData.getDouble("ohd_notnl", 1);
				// Average fixed price as total payment over total notional. For example, a payment
				// of 50000 on a notional of 1000 gives 50. With double division, a zero notional
				// yields Infinity or NaN rather than an exception.
				double monthlyFixed = txnMonthlyData.getDouble("ohd_pymt", 1) / totalNotional;
				txnMonthlyData.destroy();

				currRow = interimData.addRow();

				interimData
						.setString(
								"olfDeliFromDate",
								1,
								OCalendar.formatDateInt(
										sourceTable.getDate("loc_start_date_time", 1),
										DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH, DATE_LOCALE.DATE_LOCALE_EUROPE));
				interimData.setString("olfDeliToDate", 1, OCalendar.formatDateInt(
						sourceTable.getDate("loc_end_date_time", rows), DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH,
						DATE_LOCALE.DATE_LOCALE_EUROPE));

				interimData.setString("olfDeliFromTime", 1,
						convertSecToString(sourceTable.getTime("loc_start_date_time", 1)));
				interimData.setString("olfDeliToTime", 1,
						convertSecToString(sourceTable.getTime("loc_end_date_time", rows)));

				interimData.setString("olfDeliPrice", 1, Str.doubleToStr(monthlyFixed));
				// A volume of -1.0 marks the volume as not applicable for this summary row.
				interimData.setString("olfDeliVolume", 1, "-1.0"); // Shown as non-applicable
				interimData.setString("olfDeliUnit", 1, sourceTable.getString("unit", 1));
			}
		}

		//
		// Now fill in the currency columns
		//
		interimData.setColValString("olfDeliCurrency", currency);
		interimData.setColValString("olfDeliCurrencyS2", currencyS2);
		interimData.setColValString("olfDeliTimeZone", Ref.getName(SHM_USR_TABLES_ENUM.TIME_ZONE_TABLE, timeZoneNumId));

		return interimData;
	}

	/**
	 * This value will return the smallest value from the two supplied values.
	 * 
	 * <p>
	 * This method was created to suit the primitive non-float values of int,
	 * rather than the Float/Double object equivalent.
	 * 
	 * @param a
	 *            An int value that requires a minimality check
	 * @param b
	 *            An int value that requires a minimality check
	 * @return The smallest value.
	 */
	private final int min(int a, int b) {
		return (a < b) ? a : b;
	}

	private final int abs(int a) {
		return (a < 0) ? -a : a;
	}

	boolean isStandardPwrProduct(String productName, int productId) throws OException {
		// A product counts as standard only when its id is above 20000 and its name has no
		// trailing "*". productName must not be null.
		return productId > 20000 && !productName.endsWith("*");
	}
}
