/*
 * Builds the agreement-information part of a settlement document and runs in one of two modes
 * chosen by the GetItemList argument. In item-list mode it fills the supplied ItemList table with
 * selectable fields: fixed party-agreement fields, one field per document info type and two fields
 * per catalog language. In generation mode it reads the transaction from the event data and loads
 * its agreement status row, info-field values and currently effective terms languages. It then
 * writes each requested item into the generation data under its output name. The internal names
 * built in item-list mode ("olfAgreeInfo"+type_id, "olfLanguageID"+id, "olfLanguage"+id) are
 * parsed back in generation mode, so the two paths must stay in step.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OCalendar;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Str;
import com.olf.openjvs.Table;
import com.olf.openjvs.Transaction;
import com.olf.openjvs.enums.DATE_FORMAT;
import com.olf.openjvs.enums.DATE_LOCALE;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.olf.openjvs.enums.SEARCH_ENUM;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

/**
 * Registers the class as a settlement-document module plugin, so it is run through execute with
 * the module's argument table.
 */
@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
@ScriptAttributes(allowNativeExceptions = false)
public class OLI_MOD_AgreemInfo extends OLI_MOD_ModuleBase implements IScript {
	// Object that implements ConstRepo
	protected ConstRepository _constRepo;
	
	/**
	 * Static, so it is shared across instances. It is true only when the log level is DEBUG and
	 * the "viewTablesInDebugMode" constant is "yes"; when true, the finished item list is shown on
	 * screen.
	 */
	protected static boolean _viewTables = false;

	/**
	 * _constRepo must be created before initPluginLog, which reads the log settings from it. Any
	 * exception in either mode is logged with its message only, and PluginLog.exitWithStatus still
	 * runs afterwards.
	 */
	public void execute(IContainerContext context) throws OException {

		// Using constant repository
		_constRepo = new ConstRepository("BackOffice", "OLI AgreeInfo");

		/*******************
		 * Initialize variables.
		 */
		initPluginLog();

		try {

			Table argTbl = context.getArgumentsTable();

			// Only the value 1 selects item-list mode; any other value, including 0, runs
			// generation.
			int getItemList = argTbl.getInt("GetItemList", 1);
			if (getItemList == 1) {
				PluginLog.info("Generating item list");
				createItemsForSelection( argTbl.getTable( "ItemList", 1 ) );
			} else {
				PluginLog.info("Retrieving gen data");
				retrieveGenerationData();
				
				// The report name passed on is the simple class name, "OLI_MOD_AgreemInfo".
				String reportName = this.getClass().getSimpleName();
				
				setXmlData( argTbl, reportName );
			}

		} catch (Exception e) {
			PluginLog.error("Exception: " + e.getMessage());
		}

		PluginLog.exitWithStatus();

	}

	/**
	 * Starts from the defaults level "Error", a log file named after the class and no directory,
	 * and overrides each from the repository. With no directory the logger is initialised with the
	 * level only. If a repository lookup or the init call throws, the rest of that block is
	 * skipped silently.
	 */
	private void initPluginLog() {
		String logLevel = "Error";
		String logFile = this.getClass().getSimpleName()+".log";
		String logDir = null;
		try {
			// retrieving settings from constants repo
			logLevel = _constRepo.getStringValue("logLevel", logLevel);
			logFile = _constRepo.getStringValue("logFile", logFile);
			logDir = _constRepo.getStringValue("logDir", logDir);

			if (logDir == null) {
				PluginLog.init(logLevel);
			} else {
				PluginLog.init(logLevel, logDir, logFile);
			}
		} catch (Exception e) {
		}

		try {
			// If the repository lookup throws, the static flag keeps whatever value it already
			// had.
			_viewTables = ((logLevel .equalsIgnoreCase(PluginLog.LogLevel.DEBUG)) &&  (_constRepo .getStringValue("viewTablesInDebugMode","no").equalsIgnoreCase("yes")));
		} catch (Exception e) {
		}

	}
	
	
	private void createItemsForSelection( Table tbItems ) throws OException
	{
		createAgreemItems( tbItems );
		
		if( _viewTables )
		{ tbItems.viewTable(); }
	}
	


	/**
	 * Each internal name added here must match a branch in retrieveGenerationData, or selecting it
	 * produces no output. The groups are nested by appending ", " and a subgroup name to
	 * "Agreement Info".
	 */
	private void createAgreemItems( Table tbItems ) throws OException
	{

		String strItemGroup, strLabel, strIntName;
		
		final String AGREE_INFO = "Agreement Info";
		strItemGroup = AGREE_INFO;
	
		strLabel = "Coverage Start Date";
		strIntName = "olfCovStartDate";
		ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		
		strLabel = "Document Status";
		strIntName = "olfDocStatus";
		ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		
		strLabel = "Document Name";
		strIntName = "olfDocName";
		ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		
			
		strItemGroup = AGREE_INFO+", Party Agreement";
	
		strLabel = "Confirm";
		strIntName = "olfPAgreem_Confirm";
		ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		
		strLabel = "Start Date";
		strIntName = "olfPAgreemStartDate";
		ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		
		strLabel = "End Date";
		strIntName = "olfPAgreemEndDate";
		ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		
		strLabel = "Description";
		strIntName = "olfPAgreemDescription";
		ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		
		strLabel = "External";
		strIntName = "olfPAgreemExternal";
		ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		
		strLabel = "Date";
		strIntName = "olfPAgreemDate";
		ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		
		strLabel = "Law Type";
		strIntName = "olfPAgreemLawType";
		ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		
		strLabel = "Terms";
		strIntName = "olfPAgreemTerms";
		ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		
		strLabel = "Name";
		strIntName = "olfPAgreemName";
		ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		
		strLabel = "Internal";
		strIntName = "olfPAgreemInternal";
		ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		
		
		strItemGroup = AGREE_INFO+", Info Fields";
		createDocInfoFieldItems( tbItems, strItemGroup );
		
		
		strItemGroup = AGREE_INFO+", Terms";

		// Selecting this flag makes generation attach the whole effective-languages table as
		// "olfLanguages", not a single value.
		strLabel = "Languages Table (Flag)";
		strIntName = "olfLanguagesFlag";
		ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		
		createTermsItems( tbItems, strItemGroup );
		
		return;
	}
	

	/**
	 * Adds one item per doc_info_types row, labelled with type_name and named
	 * "olfAgreeInfo"+type_id. For example, type_id 20005 with info group "Legal" gives
	 * "olfAgreeInfo20005" in group "Agreement Info, Info Fields, Legal". A null or blank group
	 * leaves the item in the prefix group. Rows are read 1-based, up to getNumRows.
	 */
	private void  createDocInfoFieldItems( Table tbItems, String strItemGroupPrefix ) throws OException
	{
		Table tbDinfos = getDocInfoTypes();
		String strItemGroup, strLabel, strIntName; int tbRow = 0, tbNumRows = 0;
		
		tbNumRows = tbDinfos.getNumRows();
		while( ++tbRow <= tbNumRows )
		{
			// Additional 'child-grouping' within the group provided

			String strChildGroup = tbDinfos.getString( "info_group", tbRow );
			if( strChildGroup != null && strChildGroup.trim().length() > 0 )
			{
				// Use the info group as child group if available, otherwise the group provided
				strItemGroup = strItemGroupPrefix+", "+strChildGroup;
			}
			else
			{
				strItemGroup = strItemGroupPrefix;
			}
			
			strLabel = tbDinfos.getString( "type_name", tbRow );
			strIntName = "olfAgreeInfo"+tbDinfos.getInt( "type_id", tbRow );
			ItemList.add( tbItems, strItemGroup, strLabel, strIntName, 1 );
		}
		
		tbDinfos.destroy();
	}
	

	/**
	 * Adds two items per catalog language, both labelled with its title. For language_id 7 these
	 * are "olfLanguageID7" under "…, LanguageTitle" and "olfLanguage7" under "…, LanguageDetails",
	 * which generation resolves to the title and the detail text.
	 */
	private void  createTermsItems( Table tbItems, String strItemGroupPrefix ) throws OException
	{
		Table tbTermsDefs = getTermsDefinitions();
		String strItemGroup, strIntName; int tbRow = 0, tbNumRows = 0, nLangId; String strTitle;

		tbNumRows = tbTermsDefs.getNumRows();
		while( ++tbRow <= tbNumRows )
		{
			nLangId = tbTermsDefs.getInt( "language_id", tbRow );
			strTitle = tbTermsDefs.getString( "language_title", tbRow );
			tbTermsDefs.getString( "language_category", tbRow );
			
			strItemGroup = strItemGroupPrefix+", LanguageTitle";
			strIntName = "olfLanguageID"+nLangId;
			ItemList.add( tbItems, strItemGroup, strTitle, strIntName, 1 );
			
			strItemGroup = strItemGroupPrefix+", LanguageDetails";
			strIntName = "olfLanguage"+nLangId;
			ItemList.add( tbItems, strItemGroup, strTitle, strIntName, 1 );
		}
		
		tbTermsDefs.destroy();
	}
	


	/**
	 * Ensures genData has a row, takes tran_num from row 1 of the event data and stops with an
	 * error log if no transaction is found; this happens before any lookup tables are loaded. For
	 * each item-list row with a non-blank internal name, it applies the first matching branch
	 * below and writes the value under the row's output name.
	 */
	private void retrieveGenerationData() throws OException {
		Table eventData = getEventDataTable();
		Table genData = getGenDataTable();
		Table itemList = getItemListTable();

		Table docStatusTable = null, docInfoTypes = null, termsData = null;

		int tranNum = 0;
		
		// Ensure the Table is not empty
		if( genData.getNumRows() == 0 )
		{ genData.addRow(); }
		
		// Only the first event-data row is used.
		tranNum = eventData.getInt( "tran_num", 1 );
		eventData.getInt( "ins_num", 1 );
		
		Transaction tran = retrieveTransactionObjectFromArgt( tranNum ); 

		if( Transaction.isNull( tran ) == 1 )
		{
			PluginLog.error("Unable to retrieve transaction info due to invalid transaction object found. Tran#"+tranNum);
			return;
		}
		
		// getDocStatusTable always returns at least one row, so the row-1 reads below never point
		// past the end. If no agreement matched, they read the defaults of the empty row.
		docStatusTable = getDocStatusTable( tranNum );
		
		docInfoTypes = getDocInfoTable( tranNum );
		
		termsData = getTermsData( tranNum );		

		String currStr; int xRow = 0; int tbNumRows = 0, tbRow = 0;
		// Column numbers are looked up once, outside the loop, and reused for every row.
		int tbColNum_InternalFieldName = itemList.getColNum( "internal_field_name" );
		int tbColNum_OutputFieldName = itemList.getColNum( "output_field_name" );
		
		tbNumRows = itemList.getNumRows();
		while( ++xRow <= tbNumRows )
		{
			String strIntName = itemList.getString( tbColNum_InternalFieldName, xRow );
			String strOutputName = itemList.getString( tbColNum_OutputFieldName, xRow );
			
			// -----------------------------------------------------------------------------------------------------------------
			
			if( strIntName != null && strIntName.trim().length() != 0 )
			{
				// Populate the rest of the module info from transaction
				if( strIntName.equalsIgnoreCase("olfCovStartDate") )		// "Coverage Start Date"
				{
					// The date is held as an int and rendered with the default date format and
					// locale. olfPAgreemStartDate below reads the same cov_start_date column.
					GenData.setField( genData, strOutputName, OCalendar.formatDateInt( docStatusTable.getInt( "cov_start_date", 1 ), DATE_FORMAT.DATE_FORMAT_DEFAULT, DATE_LOCALE.DATE_LOCALE_DEFAULT ) );
				}
				else
				if( strIntName.equalsIgnoreCase("olfDocStatus") )		// "Document Status"
				{
					// Converts the status id to its display name through the DOC_STATUS_TABLE
					// reference table.
					GenData.setField( genData, strOutputName, Table.formatRefInt( docStatusTable.getInt( "doc_status", 1 ), SHM_USR_TABLES_ENUM.DOC_STATUS_TABLE ) );
				}
				else
				if( strIntName.equalsIgnoreCase("olfDocName") )			// "Document Name"
				{
					GenData.setField( genData, strOutputName, docStatusTable.getString( "name", 1 ) );
				}
				else
				if( strIntName.equalsIgnoreCase("olfPAgreem_Confirm" ) )
				{
					// The confirm item always outputs the constant "1", whatever the data holds.
					GenData.setField( genData, strOutputName, "1" );
				}
				else
				if( strIntName.equalsIgnoreCase("olfPAgreemStartDate" ) )
				{
					GenData.setField( genData, strOutputName, OCalendar.formatDateInt( docStatusTable.getInt( "cov_start_date", 1 ), DATE_FORMAT.DATE_FORMAT_DEFAULT, DATE_LOCALE.DATE_LOCALE_DEFAULT ) );
				}
				else
				if( strIntName.equalsIgnoreCase("olfPAgreemEndDate" ) )
				{
					GenData.setField( genData, strOutputName, OCalendar.formatDateInt( docStatusTable.getInt( "cov_end_date", 1 ), DATE_FORMAT.DATE_FORMAT_DEFAULT, DATE_LOCALE.DATE_LOCALE_DEFAULT ) );
				}
				else
				if( strIntName.equalsIgnoreCase("olfPAgreemDescription" ) )
				{
					GenData.setField( genData, strOutputName, docStatusTable.getString( "description", 1 ) );
				}
				else
				if( strIntName.equalsIgnoreCase("olfPAgreemExternal" ) )
				{
					GenData.setField( genData, strOutputName, docStatusTable.getString( "ext_ref", 1 ) );
				}
				else
				if( strIntName.equalsIgnoreCase("olfPAgreemDate" ) )
				{
					GenData.setField( genData, strOutputName, OCalendar.formatDateInt( docStatusTable.getInt( "doc_status_date", 1 ), DATE_FORMAT.DATE_FORMAT_DEFAULT, DATE_LOCALE.DATE_LOCALE_DEFAULT ) );
				}
				else
				if( strIntName.equalsIgnoreCase("olfPAgreemLawType" ) )
				{
					// Converts the law type id to its name through LAW_TYPE_TABLE.
					GenData.setField( genData, strOutputName, Table.formatRefInt( docStatusTable.getInt( "law_type", 1 ), SHM_USR_TABLES_ENUM.LAW_TYPE_TABLE ) );
				}
				else	
				if( strIntName.equalsIgnoreCase( "olfPAgreemTerms" ) )
				{
					GenData.setField( genData, strOutputName, docStatusTable.getString( "invoice_terms", 1 ) );
				}
				else
				if( strIntName.equalsIgnoreCase("olfPAgreemName" ) )
				{
					GenData.setField( genData, strOutputName, docStatusTable.getString( "agreement_name", 1 ) );
				}
				else
				if( strIntName.equalsIgnoreCase("olfPAgreemInternal" ) )
				{
					GenData.setField( genData, strOutputName, docStatusTable.getString( "int_ref", 1 ) );
				}
				else
				if( strIntName.startsWith("olfAgreeInfo") )
				{
					// Strips the prefix to get the type id, e.g. "olfAgreeInfo20005" → 20005. The
					// FIRST_IN_GROUP search relies on getDocInfoTable ordering by type_id. If
					// nothing is found (row ≤ 0), an empty string is written.
					String strTypeId = strIntName.replace("olfAgreeInfo", "").trim();
					int nTypeId = Str.strToInt(strTypeId);
					tbRow = docInfoTypes.findInt( "type_id", nTypeId, SEARCH_ENUM.FIRST_IN_GROUP );
					currStr = (tbRow > 0) ? docInfoTypes.getString( "value", tbRow ) : "";
					GenData.setField( genData, strOutputName, currStr );
				}
				else
				// Now output the languages
				if( strIntName.startsWith("olfLanguageID") )
				{
					// This prefix check must come before the plain "olfLanguage" branch, which
					// would otherwise also match these names. Unlike the fixed names, the prefix
					// tests are case-sensitive.
					String strTypeId = strIntName.replace("olfLanguageID", "").trim();
					int nTypeId = Str.strToInt(strTypeId);
					
					// termsData holds only languages effective today, ordered by language_id, so a
					// language that is in the catalog but not currently effective outputs "".
					tbRow = termsData.findInt( "language_id", nTypeId, SEARCH_ENUM.FIRST_IN_GROUP );
					currStr = (tbRow > 0) ? termsData.getString( "language_title", tbRow ) : "";
					GenData.setField( genData, strOutputName, currStr );
				}
				else
				if( strIntName.startsWith("olfLanguage") && !strIntName.startsWith("ID", "olfLanguage".length()) && !strIntName.endsWith("Flag") )
				{
					// The branch above excludes names with "ID" straight after the prefix and
					// names ending in "Flag", so "olfLanguagesFlag" reaches its own branch. For
					// example, "olfLanguage7" → 7 selects that language's detail text.
					String strTypeId = strIntName.replace("olfLanguage", "").trim();
					int nTypeId = Str.strToInt(strTypeId);
					
					tbRow = termsData.findInt( "language_id", nTypeId, SEARCH_ENUM.FIRST_IN_GROUP );
					currStr = (tbRow > 0) ? termsData.getString( "language_detail", tbRow ) : "";
					GenData.setField( genData, strOutputName, currStr );
				}
				else
				if( strIntName.equalsIgnoreCase("olfLanguagesFlag") )
				{
					// We want to add the entire table......
					Table olfLanguages = termsData.copyTable();
					// Works on a copy, so termsData stays intact for later items and for the
					// destroy at the end. language_id is dropped from the copy, leaving title and
					// detail columns under the table name "olfLanguages".
					olfLanguages.setTableName( "olfLanguages" );
					olfLanguages.delCol( "language_id" );
					
					// Safety Check to ensure the Table is not empty
					if( olfLanguages.getNumRows() <= 0 )
					{ 
						PluginLog.warn("'olfLanguages' table is empty");
						// A blank row keeps the attached table from being empty.
						olfLanguages.addRow(); 
					}

					GenData.setField( genData, olfLanguages );			
				}
			}
		}
		
		
		// --- Clean Up
		docStatusTable.destroy();
		// These are destroyed only on the full path; the early return above exits before they are
		// created.
		docInfoTypes.destroy();
		termsData.destroy();
		// --- Clean Up
	}
	
	/**
	 * Joins the transaction's document view with doc_type for the type name and with document_view
	 * on the party agreement id, filtering on tranNum. The caller reads only row 1, so any extra
	 * matches are ignored. When nothing matches, one empty row is added so those reads still
	 * succeed.
	 */
	Table getDocStatusTable( int tranNum ) throws OException
	{
		// Generic Info Returned for all documents
		String docStatusSqlTemplate = "ab.doc_status, ab.doc_id, ab.doc_status_date, ab.cov_start_date, ab.cov_end_date, ab.doc_type, ab.description, ab.ext_ref, ab.int_ref, ab.law_type, do.name, dv.invoice_terms, dv.agreement_name";
		
		String strFromClause = "ab_tran_document_view ab, doc_type do, document_view dv";		
		String strWhereClause = "ab.tran_num = " + tranNum + " and ab.doc_type = do.id_number and ab.doc_id = dv.party_agreement_id";

		// Get Status and ID of generating document
		Table docStatusTable = Table.tableNew();
		DBaseTable.loadFromDbWithSQL( docStatusTable, docStatusSqlTemplate, strFromClause, strWhereClause );
		
		if( docStatusTable.getNumRows() <= 0 )
		{ docStatusTable.addRow(); }
		
		return docStatusTable;
	}
	
	/**
	 * Loads every info type. The integer info_group is formatted against INFO_GROUP_TABLE and
	 * converted to a string column, so callers get the group name through getString.
	 */
	Table getDocInfoTypes() throws OException
	{
		String sql = "select type_id, type_name, info_group from doc_info_types";
		
		Table docInfoTypes = Table.tableNew();
		DBaseTable.execISql( docInfoTypes, sql );
	
		docInfoTypes.setColFormatAsRef( "info_group", SHM_USR_TABLES_ENUM.INFO_GROUP_TABLE );
		docInfoTypes.convertColToString( docInfoTypes.getColNum( "info_group" ) );
		
		return docInfoTypes;
	}
	
	/**
	 * Loads the info values of the party agreement linked to the transaction. The order by type_id
	 * supports the FIRST_IN_GROUP lookup in the caller. With no linked agreement the table is
	 * empty and every "olfAgreeInfo" item outputs "".
	 */
	Table getDocInfoTable( int tranNum ) throws OException
	{
		String sql = "select di.type_id, di.value from doc_info di, ab_tran_agreement aba where di.doc_id = aba.party_agreement_id and aba.tran_num = " + tranNum + " order by type_id";
		Table docInfoTypes = Table.tableNew();
		DBaseTable.execISql( docInfoTypes, sql );
		
		return docInfoTypes;
	}
	
	/**
	 * language_category_id is aliased to language_category. The string conversion uses column
	 * position 3, which is that column only because of the select order.
	 */
	Table getTermsDefinitions() throws OException
	{
		String sql = "select language_id, language_title, language_category_id language_category from agreement_language_catalog";
		
		Table termTypes = Table.tableNew();
		DBaseTable.execISql( termTypes, sql );
	
		termTypes.setColFormatAsRef( "language_category", SHM_USR_TABLES_ENUM.LANGUAGE_CATEGORY_TABLE );
		termTypes.convertColToString( 3 );
		
		return termTypes;
	}
	
	/**
	 * Loads the languages attached to the transaction's party agreement, each with a placeholder
	 * is_effective of 0. A first pass flags the rows effective today; unflagged rows are then
	 * deleted and the helper columns dropped. The result keeps language_id, language_title and
	 * language_detail, ordered by language_id.
	 */
	Table getTermsData( int tranNum ) throws OException
	{		
		int today = OCalendar.today();
		OCalendar.formatJdForDbAccess(today);
		
		String sql =
				"select alc.language_id, alc.language_title, alc.language_detail , 0 is_effective, " +
					"pal.effective_start_date, pal.effective_end_date " +
				"from party_agreement_to_language pal, agreement_language_catalog alc, ab_tran_agreement aba " +
				"where pal.party_agreement_id = aba.party_agreement_id and aba.tran_num = " + tranNum + " and pal.language_id = alc.language_id "+
					"order by language_id";
		
		Table termsData = Table.tableNew();
		DBaseTable.execISql( termsData, sql );
	
		int tbColNum_IsEffective = termsData.getColNum("is_effective"); 
		int tbColNum_EffectiveDateStart = termsData.getColNum("effective_start_date");
		int tbColNum_EffectiveDateEnd = termsData.getColNum("effective_end_date");
		
		int tbRow = 0, tbNumRows = 0;
		
		int effectiveDateStart, effectiveDateEnd;
		
		tbNumRows = termsData.getNumRows();
		while( ++tbRow <= tbNumRows )		// Data Pass 1
		{
			effectiveDateStart = termsData.getDate( tbColNum_EffectiveDateStart, tbRow );
			effectiveDateEnd = termsData.getDate( tbColNum_EffectiveDateEnd, tbRow );
					
			// Check if still open.
			if( effectiveDateStart <= today && (effectiveDateEnd > today || effectiveDateEnd <= 0) )
			{
				termsData.setInt( tbColNum_IsEffective, tbRow, 1 );		// Set the flag so we can tidy up extract
			}
		}
		
		// Deletes every row still holding the 0 placeholder, so only the rows flagged above
		// remain.
		termsData.deleteWhereValue( tbColNum_IsEffective, 0 );		// Remove the "non-flagged" records
		
		// Remove the unnecessary columns from a FINAL-USER perspective.
		termsData.delCol( "effective_start_date" );
		termsData.delCol( "effective_end_date" );
		termsData.delCol( "is_effective" );
			
		return termsData;
	}
}
