/*
 * Stores the application's data in MIDP record stores, where each record's first byte is a plain
 * type tag and the rest is a payload. encodePayload either passes the payload through (crypto 2)
 * or encrypts it with PinSecurityStore, with a salt (crypto 0) or with the key (crypto 1), and
 * every reader must decode a tag with the same crypto code its writer used. Most records live in
 * the primary store, logos in their own store, and a sync marker in a third. Single values are
 * written by deleting every record of their tag and appending one, because readSingleRecord throws
 * when it finds more than one. Several arrays and maps are cached in fields, and public instance
 * methods are synchronized on this object; migrateStore sets the migrating10 and migrating13 flags
 * so that readers switch to older layouts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class StorageManager {
	/**
	 * Cache of decoded pending transfers. Null means not yet read; savePendingTransfer and
	 * removePendingTransfer reset it to null so the next getPendingTransfers reads the store
	 * again.
	 */
	private Transfer[] pendingTransfers = null;
	/**
	 * Cache of decoded pending bill payments, reset to null whenever a payment record is added or
	 * removed.
	 */
	private MidletBillPayment[] pendingBillPayments = null;
	/**
	 * True only while the 1.0 branch of migrateStore runs. It makes readInstitutions,
	 * getPendingTransfers and the deleteMatchingRecord filter use the older readers.
	 */
	private boolean migrating10 = false;
	/**
	 * True only while the 1.3.13 branch of migrateStore runs. It selects readFromWithId for bill
	 * payments in both getPendingBillPayments and the deleteMatchingRecord filter.
	 */
	private boolean migrating13 = false;
	/**
	 * Cached institutions. saveInstitutions stores the caller's array reference here, so later
	 * changes the caller makes to that array show through getInstitutions.
	 */
	private FinancialInstitution[] institutions = null;
	/**
	 * Cache of at most five recent entries, kept in the same order as the type 23 records written
	 * by addRecentEntry.
	 */
	private TransactionDetail[] recentEntries = null;
	/**
	 * Cache of every logo record, filled by loadLogos and reset to null after logos are saved or
	 * purged.
	 */
	private MidletLogo[] logos = null;
	private PinSecurityStore cipher;
	private ModuleConfig[] moduleConfigs;
	/**
	 * Map from Long id to Integer count. loadCounts fills it, and saveCounts sets it back to null
	 * after writing, so each count change reloads the map from the store.
	 */
	private Hashtable counts = null;
	/**
	 * Cached institution id list. Null means not yet read or nothing stored, and a null result is
	 * not cached.
	 */
	private long[] institutionIds;
	/**
	 * Map from Long institution id to a Vector of account ids, loaded on demand and written as a
	 * single object record of tag 30.
	 */
	private Hashtable accountIdLists = null;
	
	/**
	 * Holds nearly every typed record, including the single-value records and every record that
	 * deleteRecordsOfType removes.
	 */
	private static final String PRIMARY_RS = "ftap_rs";
	/**
	 * Holds only logo records under tag 0, with their payloads stored unencoded.
	 */
	private static final String LOGO_RS = "ftap_rs3";
	/**
	 * Holds the sync marker, a long under tag 0 written by resetSyncMarker and read by
	 * isSyncMarkerZero.
	 */
	private static final String SECONDARY_RS = "ftap_rs2";
	
	public StorageManager(PinSecurityStore cipher) {
		this.cipher = cipher;
	}
	
	/*
	 * Zeroes out and deletes the primary record store.
	 */
	public synchronized void wipe() {
		// Only the primary store is overwritten and deleted. The logo and secondary stores and the
		// cached fields stay as they are.
		overwriteStore(PRIMARY_RS);
	}
	
	/**
	 * Deletes every record of the listed types from the primary store.
	 */
	public synchronized void deleteLegacyRecords() {
		// Removes presented bills (15), accounts (16), payees (18), institutions (22) and module
		// configs (20). The institutions and moduleConfigs caches are not cleared here.
		deleteRecordsOfType((byte) 15);
		deleteRecordsOfType((byte) 16);
		deleteRecordsOfType((byte) 18);
		deleteRecordsOfType((byte) 22);
		deleteRecordsOfType((byte) 20);
	}
	
	/**
	 * Any failure is swallowed, including a store that does not exist or is still open elsewhere.
	 */
	private static void deleteStore(String storeName) {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {}
	}
	
	/**
	 * Overwrites every record in the named data store
	 * progressively with 0's. THEN deletes the data store.
	 * @param storeName
	 */
	private void overwriteStore(String storeName) {
		RecordStore rs = null;
		RecordEnumeration en = null;
		try {
			// The store is opened with create set to false, so a missing store throws. The generic
			// catch prints that error, and finally still runs the delete.
			rs = RecordStore.openRecordStore(storeName, false);
			en = rs.enumerateRecords(null, null, false);
			// The count is taken once up front, so the loop visits each record that existed when
			// the enumeration was built.
			int numRecords = en.numRecords();
			
			for (int i = 0; i < numRecords ; i++) {
				int recordId = en.nextRecordId();
				byte[] old = rs.getRecord(recordId);
				// A zero buffer of the same length replaces each record's bytes while the record
				// keeps its size.
				byte[] zeroBuf = new byte[old.length];
				rs.setRecord(recordId, zeroBuf, 0, zeroBuf.length);
			}
		} catch (RecordStoreFullException rsfe) {
			// A full store maps to service error 106. The finally block still closes and deletes
			// the store before this exception leaves the method.
			throw new ServiceException(106, Messages.get(209));
		} catch (Exception rsf) {
			rsf.printStackTrace();
		} finally {
			// closed on every path, as an open store cannot be deleted; now delete it!
			closeQuietly(rs, en);
			deleteStore(storeName);
		}
	}
	
	/**
	 * Returns the one record of the given tag with its tag byte stripped, or null if there is
	 * none. Two or more throw IllegalStateException, so every writer of a single-value tag deletes
	 * the old records before it adds a new one.
	 */
	private byte[] readSingleRecord(String storeName, byte type) {
		byte[][] records = readRecords(storeName, type);
		if (records.length == 1)
			return records[0];
		else if (records.length == 0)
			return null;
		else
			throw new IllegalStateException("There should only be one record of type " + type);
	}
	
	private byte[][] readRecordsOfType(byte type) {
		return readRecords(PRIMARY_RS, type);
	}
	
	/**
	 * Collects every record of the given tag in the named store, with tag bytes stripped. Because
	 * openStore creates a missing store, a store that has never been written gives an empty array,
	 * not an error.
	 */
	private byte[][] readRecords(String storeName, final byte type) {
		RecordStore rs = null;
		RecordEnumeration en = null;
		try {
			rs = openStore(storeName);
			// The filter reads only the first byte. That works because addTypeTag places the tag
			// outside any encryption, so matching never needs to decrypt.
			en = rs.enumerateRecords(new RecordFilter() {
				private byte recordType = type;
				public final boolean matches(byte[] bytes) {
					if (bytes[0] == recordType) {
						return true;
					} else {
						return false;
					}
				}
			}, null, false);
			
			// The records are copied into an array before finally destroys the enumeration and
			// closes the store.
			return readEnumeratedRecords(en);
		} catch (RecordStoreException rse) {
			throw new StorageException(rse);
		} finally {
			closeQuietly(rs, en);
		}
	}
	
	/**
	 * The array length comes from numRecords. The enumeration has no comparator, so MIDP does not
	 * define the record order.
	 */
	private byte[][] readEnumeratedRecords(RecordEnumeration en) {
		try {
			byte[][] records = new byte[en.numRecords()][];
			for (int i=0; i < records.length; i++) {
				records[i] = stripTypeTag(en.nextRecord());
			}
			return records;
		} catch (RecordStoreException rse) {
			throw new StorageException(rse);
		}
	}
	
	/*
	 * PRIMARY RECORDS (unique)
	 */
	public synchronized byte[] readPrimaryRecord() {
		// Tag 0 in the primary store holds this single record. Its payload is stored without
		// encoding, as writeTypedRecord adds no crypto step.
		return readSingleRecord(PRIMARY_RS, (byte) 0);
	}
	
	public synchronized void writePrimaryRecord(byte[] payload) {
		writeTypedRecord(payload, (byte) 0);
	}
	
	/*
	 * RECORD STORE MANAGEMENT UTILITIES 
	 */
	private RecordStore openMainStore() {
		return openStore(PRIMARY_RS);
	}
	
	/**
	 * Opens the store and creates it if it is missing. A full store becomes service error 106, and
	 * other record store failures are wrapped in StorageException.
	 */
	private static RecordStore openStore(String storeName) {
		try {
			return RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreFullException rsfe) {
			throw new ServiceException(106, Messages.get(209));
		} catch (RecordStoreException rse) {
			throw new StorageException(rse);
		}
	}
	
	/**
	 * Destroys the enumeration and closes the store, trying both even if the first step fails, and
	 * then throws StorageException if either step failed. Called from finally blocks, so by Java
	 * rules that throw replaces any exception already in flight.
	 */
	private static void closeQuietly(RecordStore rs, RecordEnumeration en) {
		boolean anyExceptions = false;
		try {
			if (en != null)
				en.destroy();
		} catch (RuntimeException e) {
			anyExceptions = true;
		}
		try {
			if (rs != null)
				rs.closeRecordStore();
		} catch (RecordStoreException e) {
			anyExceptions = true;
		}
		
		if (anyExceptions)
			throw new StorageException("Exception occurred trying to close RecordStore Resources");
	}
	
	/**
	 * Drops the leading tag byte. For example, [5, a, b] becomes [a, b].
	 */
	private static byte[] stripTypeTag(byte[] payloadMarked) {
		byte[] payload = new byte[payloadMarked.length - 1];
		System.arraycopy(payloadMarked, 1, payload, 0, payload.length);
		return payload;
	}
	
	/**
	 * Prepends the tag byte. For example, payload [a, b] with type 22 becomes [22, a, b].
	 */
	private static byte[] addTypeTag(byte[] payload, byte type) {
		byte[] payloadMarked = new byte[payload.length + 1];
		payloadMarked[0] = type;
		System.arraycopy(payload, 0, payloadMarked, 1, payload.length);
		return payloadMarked;
	}
	
	/**
	 * Deletes every record left in the enumeration. Built with keepUpdated set to false, the
	 * enumeration works from a fixed snapshot, so deletions do not disturb the ids still to come.
	 */
	private static void deleteAllRecords(RecordEnumeration en, RecordStore rs) {
		while (en.hasNextElement()) {
			try {
				rs.deleteRecord(en.nextRecordId());
			} catch (RecordStoreException e) {
				throw new StorageException(e);
			}
		}
	}
	
	/*
	 * OBJECT MANAGEMENT UTILITIES 
	 */
	private void writeObjects(String storeName, Object[] objects, byte type, byte crypto, boolean deleteOld) {
		// deleteOld always removes old records from the primary store through deleteRecordsOfType,
		// whatever storeName is. Both callers pass the primary store.
		if (deleteOld) {
			deleteRecordsOfType(type);
		}
		RecordStore rs = openStore(storeName);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			HessianOutput output = new HessianOutput(baos);
			// Writes one record for the whole array: the element count first, then each object.
			// readObjects reads the count back and then that many objects.
			output.writeInt(objects.length);
			for (int i=0; i < objects.length; i++) {
				output.writeObject(objects[i]);
			}
			// The payload is encoded before the tag is added, so the tag stays readable to the
			// record filters.
			byte[] payload = encodePayload(crypto, baos.toByteArray());
			byte[] payloadMarked = addTypeTag(payload, type);
			rs.addRecord(payloadMarked, 0, payloadMarked.length);
		} catch (RecordStoreFullException rsfe) {
			throw new ServiceException(106, Messages.get(209));
		} catch (RecordStoreException rse) {
			throw new StorageException(rse);
		} catch (IOException e) {
			throw new StorageException(e);
		} finally {
			closeQuietly(rs, null);
		}
	}
	
	/**
	 * Decodes every record of the tag and puts all their objects into one array in record order.
	 * With no records it returns an empty array, which loadCounts and loadAccountIdLists check
	 * for.
	 */
	private Object[] readObjects(String storeName, byte type, byte crypto) {
		Vector objects = new Vector();
		try {
			byte[][] records = readRecords(storeName, type);
			for (int j=0; j < records.length; j++) {
				byte[] payload = decodePayload(crypto, records[j]);
				ByteArrayInputStream bais = new ByteArrayInputStream(payload);
				ObjectReader reader = new ObjectReader(bais);
				int numObjects = reader.readCount();
				for (int i=0; i < numObjects; i++) {
					objects.addElement(reader.readObject());
				}
			}
			
			int numItems = objects.size();
			Object[] itemArray = new Object[numItems];
			for (int i=0; i < numItems; i++) {
				itemArray[i] = objects.elementAt(i);
			}
			return itemArray;
		} catch (IOException e) {
			throw new StorageException(e);
		}
	}
	
	/*
	 * Writes a single record to the PRIMARY store, replacing any existing records of
	 * the same type.
	 */
	private void writeTypedRecord(byte[] payload, final byte type) {
		RecordStore rs = null;
		RecordEnumeration en = null;
		try {
			rs = openMainStore();
			en = rs.enumerateRecords(new RecordFilter() {
				private byte recordType = type;
				public final boolean matches(byte[] bytes) {
					if (bytes[0] == recordType) {
						return true;
					} else {
						return false;
					}
				}
			}, null, false);
			
			// Removing every old record of the tag before adding keeps exactly one record for
			// readSingleRecord.
			deleteAllRecords(en, rs);
			
			byte[] taggedPayload = addTypeTag(payload, type);
			rs.addRecord(taggedPayload, 0, taggedPayload.length);
		} catch (RecordStoreFullException rsfe) {
			throw new ServiceException(106, Messages.get(209));
		} catch (RecordStoreException rse) {
			throw new StorageException(rse);
		} finally {
			closeQuietly(rs, en);
		}
	}
	
	/*
	 * LOGO RECORDS
	 */
	public synchronized void saveLogos(MidletLogo[] logos) {
		// Removes the logo records whose institution id and type match any new logo, then appends
		// each new logo as raw bytes (crypto 2). deleteOld is false because that option would
		// clear the primary store, not the logo store.
		deleteLogoRecords(logos);
		writeStorablesToStore(LOGO_RS, logos, (byte) 0, (byte) 2, false);
		// Clears the cache so the next loadLogos rereads the store.
		this.logos = null;
	}
	
	/**
	 * A logo record matches only when its tag is 0 and both its institution id and type equal the same entry
	 * of the given array. An empty array matches nothing.
	 */
	private synchronized void deleteLogoRecords(final MidletLogo[] logos) {
		RecordStore rs = null;
		RecordEnumeration en = null;
		try {
			rs = openStore(LOGO_RS);
			en = rs.enumerateRecords(new RecordFilter() {
				private long[] ids = null;
				private int[] types = null;
				
				{
					// Copies the id and type of each logo to delete once, when the filter is
					// built, so matches compares only primitives.
					ids = new long[logos.length];
					types = new int[logos.length];
					for (int i=0; i < logos.length; i++) {
						ids[i] = logos[i].financialInstitutionId;
						types[i] = logos[i].type;
					}
				}
				
				public final boolean matches(byte[] bytes) {
					// Only records tagged 0 are decoded. Each one is parsed in full, image
					// included, just to compare its id and type.
					if (bytes[0] == 0) {
						byte[] logoData = stripTypeTag(bytes);
						return matchesLogo(MidletLogo.readFrom(new ByteArrayInputStream(logoData)));
					} else {
						return false;
					}
				}
				
				private boolean matchesLogo(MidletLogo logo) {
					if (ids != null) {
						for (int i=0; i < ids.length; i++) {
							// Id and type must match the same entry. For example, deleting (7,
							// type 1) leaves (7, type 2) in place.
							if (logo.financialInstitutionId == ids[i] && ((types == null) || (logo.type == types[i]))) {
								return true;
							}
						}
					} else {
						for (int i=0; i < types.length; i++) {
							if (logo.type == types[i]) {
								return true;
							}
						}
					}
					return false;
				}
			}, null, false);
			
			// Deleting through the snapshot enumeration removes every logo the filter accepted.
			deleteAllRecords(en, rs);
		} catch (RecordStoreException rse) {
			throw new StorageException(rse);
		} finally {
			closeQuietly(rs, en);
		}
	}
	
	/**
	 * Looks up a logo by ID and type.
	 * 
	 * @param id
	 * @param type
	 * @return The logo, if found, or null.
	 */
	private synchronized MidletLogo lookupLogo(long id, int type) {
		// Goes through the cached logo list rather than the store.
		return findLogo(id, type);
	}
	
	/**
	 * Reads the image data for a logo from the store
	 * and returns the decoded result.
	 * 
	 * @param id
	 * @param type
	 * @return The decoded data, or null if not found.
	 */
	public synchronized AppImage readLogoImage(long id, int type) {
		// Any failure while finding or decoding the logo gives null, the same result as a missing
		// logo.
		try {
			// read in the logo
			MidletLogo logo = findLogo(id, type);
			if (logo == null) {
				return null;
			}
			// get the image data
			byte[] bytes = logo.imageData;
			if (bytes == null) {
				return null;
			}
			// decode the image
			return AppState.getApp().createImageFromBytes(bytes, 0, bytes.length);
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * Scans the cached logo list and returns the first entry whose institution id and type both
	 * match, or null when none does.
	 */
	private MidletLogo findLogo(long id, int type) {
		MidletLogo logo = null;
		MidletLogo[] logos = loadLogos();
		if (logos == null) {
			return null;
		}
		for (int i=0; i < logos.length; i++) {
			if ((logos[i].financialInstitutionId == id) && (logos[i].type == type)) {
				logo = logos[i];
				break;
			}
		}
		return logo;
	}
	
	/**
	 * Reads the logo store once and caches the result until saveLogos clears it.
	 */
	private synchronized MidletLogo[] loadLogos() {
		// Logo payloads are parsed without decodePayload, which matches the crypto 2 used when
		// they are saved.
		if (logos == null) {
			byte[][] records = readRecords(LOGO_RS, (byte) 0);
			logos = new MidletLogo[records.length];
			for (int i=0; i < records.length; i++) {
				logos[i] = MidletLogo.readFrom(new ByteArrayInputStream(records[i]));
			}
		}
		return logos;
	}
	
	/**
	 * Deletes logos associated with institutions that no longer exist.
	 */
	public synchronized void purgeOrphanLogos() {
		// loadLogos builds an array even when there are no records, so logos is never null here.
		MidletLogo[] logos = loadLogos();
		Vector orphans = new Vector(logos.length);
		for (int i=0; i < logos.length; i++) {
			// A logo is orphaned only when it has an institution set and no institution with the
			// logo's institution id exists.
			if (!logos[i].isInstitutionUnset() && (findInstitution(logos[i].financialInstitutionId) == null)) {
				orphans.addElement(logos[i]);
			}
		}
		if (!orphans.isEmpty()) {
			MidletLogo[] orphanedLogos = new MidletLogo[orphans.size()];
			orphans.copyInto(orphanedLogos);
			// Deletes the orphans from the logo store, then clears the cache so the next lookup
			// rereads what remains.
			deleteLogoRecords(orphanedLogos);
			this.logos = null;
		}
	}
	
	/**
	 * Linear search of the cached institutions; returns null when nothing is stored or the id is
	 * absent.
	 */
	private FinancialInstitution findInstitution(long id) {
		FinancialInstitution[] institutions = getInstitutions();
		for (int i=0; institutions != null && i < institutions.length; i++) {
			if (institutions[i].financialInstitutionId == id) {
				return institutions[i];
			}
		}
		return null;
	}
	
	/*
	 * MODULE CONFIG RECORDS
	 */
	public synchronized void saveModuleConfigs(ModuleConfig[] moduleConfigs) {
		// Crypto 2 stores the config bytes unencoded, and all old configs are replaced.
		writeStorablesTyped(moduleConfigs, (byte) 20, (byte) 2, true);
		// Clearing the cache makes the next lookup read the new configs from the store.
		this.moduleConfigs = null;
	}
	
	/**
	 * A null result is not cached, so with no module config records every call rereads the store.
	 */
	private synchronized ModuleConfig[] loadModuleConfigs() {
		// Reads module configs on first use. When none are stored, readModuleConfigRecords returns
		// null, so the field stays null.
		if (moduleConfigs == null) {
			moduleConfigs = readModuleConfigRecords();
		}
		return moduleConfigs;
	}
	
	/**
	 * Tests for the "module config is missing" situation.
	 * 
	 * @return True if one or more module configs are missing, false otherwise.
	 */
	public synchronized boolean hasMissingModuleConfigs() {
		// Returns true when no configs are stored, when no institutions are stored, or when any
		// institution lacks a config. For example, institutions 7 and 9 with a config only for 7
		// return true.
		ModuleConfig[] moduleConfigs = loadModuleConfigs();
		if (moduleConfigs == null) {
			return true;
		} else {
			FinancialInstitution[] institutions = getInstitutions();
			if (institutions == null) {
				return true;
			}
			// test for matching IDs
			for (int i=0; i < institutions.length; i++) {
				ModuleConfig moduleConfig = findModuleConfig(institutions[i].financialInstitutionId);
				if (moduleConfig == null) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Returns null rather than an empty array when no type 20 records exist, and callers test for
	 * that null.
	 */
	private ModuleConfig[] readModuleConfigRecords() {
		byte[][] records = readRecordsOfType((byte) 20);
		if (records.length == 0) {
			return null;
		} else {
			ModuleConfig[] moduleConfigs = new ModuleConfig[records.length];
			for (int i=0; i < moduleConfigs.length; i++) {
				// Crypto 2 passes the bytes through unchanged, which matches how saveModuleConfigs
				// writes them.
				byte[] configData = decodePayload((byte) 2, records[i]);
				moduleConfigs[i] = ModuleConfig.readFrom(new ByteArrayInputStream(configData));
			}
			return moduleConfigs;
		}
	}
	
	/**
	 * The "merged" version of the module configs.
	 * @return The merged config built from all module config records.
	 */
	public synchronized ModuleConfig getMergedModuleConfig() {
		// Merges every stored config. With no module config records the argument is null.
		return ModuleConfig.mergeAll(loadModuleConfigs());
	}
	
	/**
	 * Looks up the module config for the specified institution, if one can be found.
	 * 
	 * @param id The institution ID
	 * @return The module config, or null
	 */
	public synchronized ModuleConfig findModuleConfig(long id) {
		// Returns the first config whose institution id matches, or null when none does or none
		// are stored.
		ModuleConfig moduleConfig = null;
		ModuleConfig[] moduleConfigs = loadModuleConfigs();
		if (moduleConfigs != null) {
			for (int i=0; i < moduleConfigs.length; i++) {
				if (moduleConfigs[i].financialInstitutionId == id) {
					moduleConfig = moduleConfigs[i];
					break;
				}
			}
		}
		return moduleConfig;
	}
	
	/*
	 * STRING RECORDS
	 */
	public synchronized void setClientVersion(String s) {
		// The client version is a UTF string under tag 1, encrypted with the key (crypto 1);
		// migrateStore reads it to choose a migration branch.
		writeUtfRecord((byte) 1, (byte) 1, s);
	}
	
	public synchronized String getClientVersion() {
		return readUtfRecord((byte) 1, (byte) 1);
	}
	
	/*
	 * FLAG RECORD
	 */
	public synchronized void resetFlag() {
		// Writes 0 under tag 21 unencoded. After this call isFlagCleared returns true.
		writeLongRecord((byte) 21, (byte) 2, 0L);
	}
	public synchronized boolean isFlagCleared() {
		// Returns true only when the record exists and holds 0. A missing record gives false.
		Long flag = readLongRecord((byte) 21, (byte) 2);
		if (flag == null) {
			return false;
		} else {
			long flagValue = flag.longValue();
			if (flagValue == 0L) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/*
	 * CACHE VERSION RECORD
	 */
	public synchronized void setCacheVersion(Long version) {
		// A null version is ignored and leaves the stored value unchanged.
		if (version != null) {
			// Tag 19 holds the cache version, encrypted with the key.
			writeLongRecord((byte) 19, (byte) 1, version.longValue());
		}
	}
	
	public synchronized Long getCacheVersion() {
		// A missing record reads as 0, never null.
		Long version = readLongRecord((byte) 19, (byte) 1);
		if (version != null) {
			return version;
		} else {
			// With no stored version, 0 is returned, never null.
			return new Long(0L);
		}
	}
	
	public synchronized int getUpdateMode() {
		try {
			// Tag 13 holds a 4-byte int stored unencoded; a missing record gives 0.
			byte[] payload = readSingleRecord(PRIMARY_RS, (byte) 13);
			if (payload == null) {
				return 0;
			}
			payload = decodePayload((byte) 2, payload);
			ByteArrayInputStream bais = new ByteArrayInputStream(payload);
			DataInputStream input = new DataInputStream(bais);
			// Reads the int written by setUpdateMode. A record shorter than 4 bytes throws
			// EOFException, which becomes StorageException.
			return input.readInt();
		} catch (IOException ioex) {
			throw new StorageException(ioex);
		}
	}
	
	/**
	 * Works like writeLongToStore but stores a 4-byte int under tag 13 with crypto 2, deleting any
	 * old record first.
	 */
	public synchronized void setUpdateMode(int i) {
		RecordStore rs = null;
		RecordEnumeration en = null;
		try {
			rs = openMainStore();
			en = rs.enumerateRecords(new RecordFilter() {
				private byte recordType = (byte) 13;
				public final boolean matches(byte[] bytes) {
					if (bytes[0] == recordType) {
						return true;
					} else {
						return false;
					}
				}
			}, null, false);
			
			deleteAllRecords(en, rs);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(baos);
			output.writeInt(i);
			
			byte[] payload = encodePayload((byte) 2, baos.toByteArray());
			byte[] payloadMarked = addTypeTag(payload, (byte) 13);
			rs.addRecord(payloadMarked, 0, payloadMarked.length);
		} catch (RecordStoreFullException rsfe) {
			throw new ServiceException(106, Messages.get(209));
		} catch (RecordStoreException rse) {
			throw new StorageException(rse);
		} catch (IOException ioex) {
			throw new StorageException(ioex);
		} finally {
			closeQuietly(rs, en);
		}
	}
	
	/**
	 * Returns the stored value and saves value + 1. The first call returns 1 and stores 2, and the
	 * next call returns 2. At Long.MAX_VALUE the stored value wraps to Long.MIN_VALUE.
	 */
	public synchronized long nextRequestId() {
		Long stored = readLongRecord((byte) 5, (byte) 1);
		long count;
		if (stored == null) {
			count = 1L;
		} else {
			count = stored.longValue();
		}
		writeLongRecord((byte) 5, (byte) 1, count + 1L);
		return count;
	}
	
	/**
	 * Same counter scheme as nextRequestId, using tag 7.
	 */
	public synchronized long nextClientTransactionId() {
		Long stored = readLongRecord((byte) 7, (byte) 1);
		long count;
		if (stored == null) {
			count = 1L;
		} else {
			count = stored.longValue();
		}
		writeLongRecord((byte) 7, (byte) 1, count + 1L);
		return count;
	}
	
	public synchronized Long getMobileClientId() {
		// Tag 6 holds the client id, encrypted with the salt (crypto 0). Returns null when none is
		// stored.
		return readLongRecord((byte) 6, (byte) 0);
	}
	
	public synchronized void setMobileClientId(long clientId) {
		writeLongRecord((byte) 6, (byte) 0, clientId);
		// Setting a client id also writes 0 to the sync marker, so isSyncMarkerZero returns true
		// afterwards.
		resetSyncMarker();
	}
	
	/*
	 * LONG RECORDS
	 */
	private byte[] encodePayload(byte crypto, byte[] data) {
		// Marshal
		byte[] payload = null;
		// Crypto 1 encrypts with the key, 0 with the salt, and 2 passes the bytes through. Any
		// other code throws IllegalArgumentException.
		if (crypto == 1) {
			payload = cipher.encryptWithKey(data);
		} else if (crypto == 0) {
			payload = cipher.encryptWithSalt(data);
		} else if (crypto == 2) {
			payload = data;
		} else {
			throw new IllegalArgumentException("Unrecognized crypto type.");
		}
		return payload;
	}
	
	/**
	 * Reverses encodePayload for the same crypto code. Decoding with a different code from the one
	 * used to write gives wrong bytes or an error from the cipher.
	 */
	private byte[] decodePayload(byte crypto, byte[] payload) {
		if (crypto == 1) {
			return cipher.decryptWithKey(payload);
		} else if (crypto == 0) {
			return cipher.decryptWithSalt(payload);
		} else if (crypto == 2) {
			return payload;
		} else {
			throw new IllegalArgumentException("Unrecognized crypto type.");
		}
	}
	
	/**
	 * Always uses key mode. This matches writeStorables and writeStorable, which both write with
	 * crypto 1.
	 */
	private byte[] decryptBytes(byte[] payload) {
		return cipher.decryptWithKey(payload);
	}
	
	private Long readLongRecord(byte type, byte crypto) {
		return readLongFromStore(PRIMARY_RS, type, crypto);
	}
	
	/**
	 * Expects at least 8 decoded bytes. A shorter payload throws EOFException, which is wrapped in
	 * StorageException; a missing record gives null.
	 */
	private Long readLongFromStore(String storeName, byte tag, byte crypto) {
		try {
			byte[] payload = readSingleRecord(storeName, tag);
			if (payload == null) {
				return null;
			}
			// Strip the data, safely extract a Long
			byte[] data = decodePayload(crypto, payload);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream input = new DataInputStream(bais);
			long val = input.readLong();
			return new Long(val);
		} catch (IOException ioex) {
			throw new StorageException(ioex);
		}
	}
	
	private void writeLongRecord(byte tag, byte crypto, long val) {
		writeLongToStore(PRIMARY_RS, tag, crypto, val);
	}
	
	/*
	 * Overwrites the current long with the new one, deleting the old.
	 */
	private void writeLongToStore(String storeName, byte tag, byte crypto, long val) {
		RecordStore rs = null;
		RecordEnumeration en = null;
		try {
			rs = openStore(storeName);
			final byte type = tag;
			en = rs.enumerateRecords(new RecordFilter() {
				private byte recordType = type;
				public final boolean matches(byte[] bytes) {
					if (bytes[0] == recordType) {
						return true;
					} else {
						return false;
					}
				}
			}, null, false);
			
			// Old records of the tag go first, so a later readSingleRecord does not throw for
			// finding duplicates.
			deleteAllRecords(en, rs);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(baos);
			output.writeLong(val);
			
			byte[] payload = encodePayload(crypto, baos.toByteArray());
			byte[] payloadMarked = addTypeTag(payload, tag);
			rs.addRecord(payloadMarked, 0, payloadMarked.length);
		} catch (RecordStoreFullException rsfe) {
			throw new ServiceException(106, Messages.get(209));
		} catch (RecordStoreException rse) {
			throw new StorageException(rse);
		} catch (IOException ioex) {
			throw new StorageException(ioex);
		} finally {
			closeQuietly(rs, en);
		}
	}
	
	/*
	 * STRING RECORDS
	 */
	private void writeUtfRecord(byte tag, byte crypto, String s) {
		RecordStore rs = null;
		RecordEnumeration en = null;
		try {
			rs = openMainStore();
			final byte type = tag;
			en = rs.enumerateRecords(new RecordFilter() {
				private byte recordType = type;
				public final boolean matches(byte[] bytes) {
					if (bytes[0] == recordType) {
						return true;
					} else {
						return false;
					}
				}
			}, null, false);
			
			deleteAllRecords(en, rs);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(baos);
			output.writeUTF(s);
			
			byte[] payload = encodePayload(crypto, baos.toByteArray());
			byte[] payloadMarked = addTypeTag(payload, tag);
			rs.addRecord(payloadMarked, 0, payloadMarked.length);
		} catch (RecordStoreFullException rsfe) {
			throw new ServiceException(106, Messages.get(209));
		} catch (RecordStoreException rse) {
			throw new StorageException(rse);
		} catch (IOException ioex) {
			throw new StorageException(ioex);
		} finally {
			closeQuietly(rs, en);
		}
	}
	
	private String readUtfRecord(byte tag, byte crypto) {
		try {
			byte[] payload = readSingleRecord(PRIMARY_RS, tag);
			if (payload == null) {
				return null;
			}
			// Strip the data, safely extract a String
			byte[] data = decodePayload(crypto, payload);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream input = new DataInputStream(bais);
			// Reads back the length-prefixed string written by writeUtfRecord.
			return input.readUTF();
		} catch (IOException ioex) {
			throw new StorageException(ioex);
		}
	}
	
	/*
	 * WRITE STORABLE/ SINGLE OBJECT RECORDS
	 */
	private void writeStorables(Serializer[] storables, byte type) {
		// Key encryption, and the tag's old records are replaced.
		writeStorablesTyped(storables, type, (byte) 1, true);
	}
	
	private void writeStorablesTyped(Serializer[] storables, byte type, byte crypto, boolean deleteOld) {
		writeStorablesToStore(PRIMARY_RS, storables, type, crypto, deleteOld);
	}
	
	/**
	 * Each storable becomes its own record. Old records are deleted before any new one is added,
	 * so a failure partway, such as a full store, leaves only the records added so far.
	 */
	private void writeStorablesToStore(String storeName, Serializer[] storables, byte type, byte crypto, boolean deleteOld) {
		if (deleteOld) {
			deleteRecordsOfType(type);
		}
		RecordStore rs = openStore(storeName);
		
		try {
			for (int i=0; i < storables.length; i++) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				storables[i].writeTo(baos);
				byte[] payload = encodePayload(crypto, baos.toByteArray());
				byte[] payloadMarked = addTypeTag(payload, type);
				rs.addRecord(payloadMarked, 0, payloadMarked.length);
			}
		} catch (RecordStoreFullException rsfe) {
			throw new ServiceException(106, Messages.get(209));
		} catch (RecordStoreException rse) {
			throw new StorageException(rse);
		} finally {
			closeQuietly(rs, null);
		}
	}
	
	/**
	 * Appends without deleting, so callers remove any earlier record with the same client
	 * transaction id first.
	 */
	private void writeStorable(Serializer storable, byte type) {
		Serializer[] storables = { storable };
		// Key encryption, appended with no delete.
		writeStorablesTyped(storables, type, (byte) 1, false);
	}
	
	public synchronized void saveInstitutions(FinancialInstitution[] institutions) {
		// Institutions are encrypted with the salt (crypto 0), and readInstitutions decodes them
		// with the same code.
		writeStorablesTyped(institutions, (byte) 22, (byte) 0, true);
		this.institutions = institutions;
	}
	
	public synchronized FinancialInstitution[] getInstitutions() {
		// A null result (nothing stored) is not cached, so each call rereads the store until
		// institutions exist.
		if (institutions == null) {
			institutions = readInstitutions();
			if (institutions != null) {
				institutions = FinancialInstitution.copyArray(institutions);
			}
		}
		return institutions;
	}
	
	private FinancialInstitution[] readInstitutions() {
		// Returns null rather than an empty array when no institutions are stored.
		byte[][] records = readRecordsOfType((byte) 22);
		int numInstitutions = records.length;
		if (numInstitutions == 0) {
			return null;
		}
		FinancialInstitution[] institutions = new FinancialInstitution[numInstitutions];
		for (int i=0; i < numInstitutions; i++) {
			byte[] bytes = decodePayload((byte) 0, records[i]);
			FinancialInstitution institution;
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			// Under the 1.0 migration the older serialized reader is used; otherwise the binary
			// reader is used.
			if (migrating10) {
				institution = FinancialInstitution.readSerialized(bais);
			} else {
				institution = FinancialInstitution.readBinary(bais);
			}
			institutions[i] = institution;
		}
		return institutions;
	}
	
	/*
	 * ACCOUNT RECORDS
	 */
	public synchronized void saveAccounts(MidletAccount[] accounts) {
		// Replaces every account record (tag 16) with key-encrypted records.
		writeStorables(accounts, (byte) 16);
	}
	
	/**
	 * Not cached, so each call decrypts every account record. When retrievalFailed is true, every
	 * loaded account is flagged; the result is whatever sortAccounts returns.
	 */
	public synchronized MidletAccount[] loadAccounts(boolean retrievalFailed) {
		byte[][] records = readRecordsOfType((byte) 16);
		MidletAccount[] accounts = new MidletAccount[records.length];
		for (int i=0; i < accounts.length; i++) {
			ByteArrayInputStream bais = new ByteArrayInputStream(decryptBytes(records[i]));
			MidletAccount account = MidletAccount.readFrom(bais);
			if (retrievalFailed) {
				account.detailRetrievalFailed = true;
			}
			accounts[i] = account;
		}
		return MidletAccount.sortAccounts(accounts);
	}
	
	/*
	 * PAYMENT RECORDS
	 */
	public synchronized void saveBillPayPayees(MidletBillPayPayee[] payees) {
		// Replaces every payee record (tag 18).
		writeStorables(payees, (byte) 18);
	}
	
	/**
	 * Not cached; the payees come back in the order the store enumerates them.
	 */
	public synchronized MidletBillPayPayee[] loadBillPayPayees() {
		byte[][] records = readRecordsOfType((byte) 18);
		MidletBillPayPayee[] payees = new MidletBillPayPayee[records.length];
		for (int i=0; i < payees.length; i++) {
			ByteArrayInputStream bais = new ByteArrayInputStream(decryptBytes(records[i]));
			payees[i] = MidletBillPayPayee.readFrom(bais);
		}
		return payees;
	}
	
	/*
	 * PENDING TRANSFER RECORDS
	 */
	
	public synchronized void savePendingTransfer(Transfer transfer) {
		// Appends one transfer record (tag 8). Callers that rewrite a transfer remove the old
		// record first, as migrateStore does.
		writeStorable(transfer, (byte) 8);
		pendingTransfers = null;
	}
	
	public synchronized Transfer[] getPendingTransfers() {
		if (pendingTransfers == null) {
			byte[][] records = readRecordsOfType((byte) 8);
			pendingTransfers = new Transfer[records.length];
			for (int j=0; j < pendingTransfers.length; j++) {
				ByteArrayInputStream bais = new ByteArrayInputStream(decryptBytes(records[j]));
				Transfer transfer;
				// The reader chosen here must match the one in the deleteMatchingRecord filter, so
				// that removal finds the same records.
				if (migrating10) {
					transfer = Transfer.readLegacyFrom(bais);
				} else {
					transfer = Transfer.readFrom(bais);
				}
				pendingTransfers[j] = transfer;
			}
		}
		return pendingTransfers;
	}
	
	/**
	 * Deletes every record of the tag from the primary store only, whatever store the caller wrote
	 * to.
	 */
	private void deleteRecordsOfType(byte type) {
		RecordStore rs = null;
		RecordEnumeration en = null;
		try {
			rs = openMainStore();
			final byte recordType = type;
			en = rs.enumerateRecords(new RecordFilter() {
				private byte rtype = recordType;
				public final boolean matches(byte[] bytes) {
					if (bytes[0] == rtype) {
						return true;
					} else {
						return false;
					}
				}
			}, null, false);
			// Because the enumeration is not kept updated, its count and ids stay fixed while
			// records are deleted, so the loop removes each record the filter matched.
			for (int i=0; i < en.numRecords(); i++) {
				rs.deleteRecord(en.nextRecordId());
			}
		} catch (RecordStoreException rse) {
			throw new StorageException(rse);
		} finally {
			closeQuietly(rs, en);
		}
	}
	
	/**
	 * Deletes the one record whose decoded id or client transaction id equals the argument. Zero
	 * matches does nothing, and more than one throws without deleting. Only types 8, 10, 12 and 15
	 * can match.
	 */
	private void deleteMatchingRecord(byte type, long id) {
		RecordStore rs = null;
		RecordEnumeration en = null;
		try {
			rs = openMainStore();
			final byte matchType = type;
			final long matchId = id;
			// The filter is built before enumeration and reads the migration flags and decryption
			// through the static accessors, using this manager.
			final RecordFilter filter = new RecordFilter() {
				public byte type = matchType;
				public long id = matchId;
				
				public final synchronized boolean matches(byte[] bytes) {
					
					if (bytes[0] == type) {
						// The tag is stripped and the rest decrypted with the key, the same way
						// the getters decode these records.
						ByteArrayInputStream bais = new ByteArrayInputStream(decryptFor(StorageManager.this, unwrapTypeTag(StorageManager.this, bytes)));
						
						if (type == 8) {
							Transfer find;
							// The reader chosen must match the one getPendingTransfers and
							// getPendingBillPayments use under the same migration flags, or the record
							// would not parse.
							if (isMigrating10(StorageManager.this)) {
								find = Transfer.readLegacyFrom(bais);
							} else {
								find = Transfer.readFrom(bais);
							}
							// The comparison uses the filter's id field, which holds the id passed
							// to deleteMatchingRecord.
							if (find.clientTransactionId == id) {
								return true;
							} else {
								return false;
							}
							
						} else if (type == 10) {
							MidletBillPayment find;
							// Either migration flag selects readFromWithId, passing migrating13
							// along, just as getPendingBillPayments does.
							if (isMigrating10(StorageManager.this) || isMigrating13(StorageManager.this)) {
								find = MidletBillPayment.readFromWithId(bais, isMigrating13(StorageManager.this));
							} else {
								find = MidletBillPayment.readFrom(bais);
							}
							if (find.clientTransactionId == id) {
								return true;
							} else {
								return false;
							}
							
						} else if ((type == 12) || (type == 15)) {
							// Notices (12) and presented bills (15) are both Bill records and are
							// matched on their id.
							Bill find = Bill.readFrom(bais);
							if (find.id == id) {
								return true;
							} else {
								return false;
							}
						}
					}
					return false;
				}
			};
			en = rs.enumerateRecords(filter, null, false);
			// All matches are counted before anything is deleted, so the duplicate case throws
			// with the store unchanged.
			int recordsFound = en.numRecords();
			if (en.numRecords() == 1) {
				rs.deleteRecord(en.nextRecordId());
			} else if (recordsFound == 0) {
				// Nothing to do
			} else {
				throw new StorageException("Only expecting one record in result");
			}
		} catch (RecordStoreException rse) {
			throw new StorageException(rse);
		} finally {
			closeQuietly(rs, en);
		}
	}
	
	public synchronized void removePendingTransfer(long id) {
		// After deleting, the cache is cleared so the next read leaves out the removed transfer.
		deleteMatchingRecord((byte) 8, id);
		pendingTransfers = null;
	}
	
	public synchronized void savePendingBillPayment(MidletBillPayment payment) {
		// Appends a key-encrypted payment record (tag 10) and clears the cache.
		writeStorable(payment, (byte) 10);
		pendingBillPayments = null;
	}
	
	/*
	 * NOTIFICATION RECORDS
	 */
	public synchronized void saveNotice(Bill notice) {
		// Appends without checking for duplicates. Saving the same notice twice makes a later
		// removeNotice for that id throw.
		writeStorable(notice, (byte) 12);
	}
	
	public synchronized void removeNotice(long id) {
		deleteMatchingRecord((byte) 12, id);
	}
	
	/**
	 * Not cached; each call decrypts every notice record.
	 */
	public synchronized Bill[] getNotices() {
		byte[][] records = readRecordsOfType((byte) 12);
		
		Bill[] notices = new Bill[records.length];
		for (int j=0; j < notices.length; j++) {
			notices[j] = Bill.readFrom(new ByteArrayInputStream(decryptBytes(records[j])));
		}
		
		return notices;
	}
	
	public synchronized MidletBillPayment[] getPendingBillPayments() {
		if (pendingBillPayments == null) {
			byte[][] records = readRecordsOfType((byte) 10);
			pendingBillPayments = new MidletBillPayment[records.length];
			for (int j=0; j < pendingBillPayments.length; j++) {
				ByteArrayInputStream bais = new ByteArrayInputStream(decryptBytes(records[j]));
				MidletBillPayment payment;
				// Both operands are plain booleans, so the non-short-circuit | gives the same
				// result as ||.
				if (migrating10 | migrating13) {
					payment = MidletBillPayment.readFromWithId(bais, migrating13);
				} else {
					payment = MidletBillPayment.readFrom(bais);
				}
				pendingBillPayments[j] = payment;
			}
		}
		return pendingBillPayments;
	}
	
	public synchronized void removePendingBillPayment(long id) {
		deleteMatchingRecord((byte) 10, id);
		this.pendingBillPayments = null;
	}
	
	/**
	 * Removes the stored transfer or bill payment matching the entity's client transaction id.
	 * 
	 * @param entity
	 */
	public synchronized void removePendingTransaction(TimedEntry entity) {
		// Entries that are neither transfers nor bill payments are ignored.
		if (entity instanceof Transfer) {
			removePendingTransfer(entity.clientTransactionId);
		} else if (entity instanceof MidletBillPayment) {
			removePendingBillPayment(entity.clientTransactionId);
		}
	}
	
	public synchronized void savePresentedBills(Bill[] bills) {
		// Replaces every presented bill record (tag 15).
		writeStorables(bills, (byte) 15);
	}
	
	public synchronized void removePresentedBill(long id) {
		deleteMatchingRecord((byte) 15, id);
	}
	
	public synchronized Bill[] getPresentedBills() {
		byte[][] records = readRecordsOfType((byte) 15);
		Bill[] bills = new Bill[records.length];
		
		for (int j=0; j < bills.length; j++) {
			bills[j] = Bill.readFrom(new ByteArrayInputStream(decryptBytes(records[j])));
		}
		
		return bills;
	}
	
	/*
	 * RECENT ENTRIES
	 */
	
	public synchronized void addRecentEntry(TransactionDetail entry) {
		// Loads the cached list first, because the loop below shifts cached entries along by one.
		if (recentEntries == null) {
			recentEntries = getRecentEntries();
		}
		// The new array's size comes from the stored record count. The loop reads recent.length -
		// 1 cached entries, so it expects the cache to be at least that long.
		byte[][] records = readRecordsOfType((byte) 23);
		int len = records.length;
		
		TransactionDetail[] recent = null;
		// The list holds at most five entries. With 2 stored [A, B], the result is [N, A, B]. With
		// 5 stored [A, B, C, D, E], it is [N, A, B, C, D], and E is dropped.
		if (len < 5) {
			recent = new TransactionDetail[len + 1];
		} else {
			recent = new TransactionDetail[len];
		}
		recent[0] = entry;
		for (int i = 0; i < recent.length - 1; i++) {
			recent[i + 1] = recentEntries[i];
		}
		
		recentEntries = recent;
		
		// Replaces every type 23 record. The newest entry comes first here and is not sorted,
		// whereas getRecentEntries sorts when it loads.
		writeStorables(recentEntries, (byte) 23);
	}
	
	/**
	 * On first use, decrypts every type 23 record, orders them with sortedCopy and caches the
	 * result.
	 */
	public synchronized TransactionDetail[] getRecentEntries() {
		if (recentEntries == null) {
			byte[][] records = readRecordsOfType((byte) 23);
			TransactionDetail[] entries = new TransactionDetail[records.length];
			for (int i = 0; i < entries.length; i++) {
				TransactionDetail entry = TransactionDetail.read(new ByteArrayInputStream(decryptBytes(records[i])));
				entries[i] = entry;
			}
			entries = TransactionDetail.sortedCopy(entries);
			recentEntries = entries;
		}
		return recentEntries;
	}
	
	public synchronized void setLastUpdateTime(long time) {
		// Tag 2 holds the time as a key-encrypted long.
		writeLongRecord((byte) 2, (byte) 1, time);
	}
	
	public synchronized Long getLastUpdateTime() {
		// A missing record reads as 0.
		Long time = readLongRecord((byte) 2, (byte) 1);
		if (time == null) {
			time = new Long(0L);
		}
		return time;
	}
	
	public synchronized void setTimeZone(int zone) {
		// The int zone is widened to a long for storage under tag 24.
		writeLongRecord((byte) 24, (byte) 1, zone);
	}
	
	/**
	 * A missing record causes a write of 0 before 0 is returned, so this read can change the
	 * store. The stored long is cast back to int.
	 */
	public synchronized int getTimeZone() {
		Long val = readLongRecord((byte) 24, (byte) 1);
		if (val == null) {
			// default value
			setTimeZone(0);
			val = new Long(0);
		}
		return (int) val.longValue();
	}
	
	/**
	 * Stores 1 for true and 0 for false under tag 25.
	 */
	public synchronized void setDstFlag(boolean dst) {
		if (dst) {
			writeLongRecord((byte) 25, (byte) 1, 1L);
		} else {
			writeLongRecord((byte) 25, (byte) 1, 0L);
		}
	}
	
	/**
	 * Any nonzero stored value reads as true; a missing record reads as false.
	 */
	public synchronized boolean getDstFlag() {
		Long val = readLongRecord((byte) 25, (byte) 1);
		if (val == null) {
			return false;
		} else if (val.longValue() == 0L) {
			return false;
		} else {
			return true;
		}
	}
	
	/*
	 * Increments the stored count for the given id.
	 */
	public synchronized void incrementCount(long id) {
		// For example, id 42 with no entry reads as 0 and is stored as 1. Each increment writes
		// the whole map and clears the cache, so the next call reloads it.
		int count = getCount(id);
		
		count++;
		storeCount(id, count);
	}
	
	private void storeCount(long id, int count) {
		// counts is not null here because getCount has just run loadCounts.
		counts.put(new Long(id), new Integer(count));
		saveCounts();
	}
	
	private int getCount(long id) {
		loadCounts();
		int count = 0;
		
		Integer stored = (Integer) counts.get(new Long(id));
		if (stored != null) {
			count = stored.intValue();
		}
		return count;
	}
	
	/**
	 * Writes the whole map as one key-encrypted object record under tag 28, replacing the old one,
	 * then clears the cache.
	 */
	private synchronized void saveCounts() {
		Object[] objects = new Object[] { counts };
		writeObjects(PRIMARY_RS, objects, (byte) 28, (byte) 1, true);
		counts = null;
	}
	
	/**
	 * With no stored record, starts an empty map, so counts is never null after this call.
	 */
	private synchronized void loadCounts() {
		if (counts == null) {
			Object[] stored = readObjects(PRIMARY_RS, (byte) 28, (byte) 1);
			if (stored.length > 0) {
				counts = (Hashtable) stored[0];
			} else {
				counts = new Hashtable();
			}
		}
	}
	
	/**
	 * Returns the cached map object itself. After the next saveCounts the field points to a
	 * freshly loaded map.
	 */
	public synchronized Hashtable getCounts() {
		loadCounts();
		return counts;
	}
	
	/**
	 * Deletes the stored map and clears the cache, so the next load starts from an empty map.
	 */
	public synchronized void clearCounts() {
		deleteRecordsOfType((byte) 28);
		counts = null;
	}
	
	/**
	 * For an unknown id, adds an empty Vector to the map in memory only. It is stored only when
	 * the map is next saved.
	 */
	public synchronized Vector getAccountIdList(long id) {
		Vector ids;
		Hashtable accountIdLists = ensureAccountIdLists();
		
		ids = (Vector) accountIdLists.get(new Long(id));
		if (ids == null) {
			ids = new Vector();
			accountIdLists.put(new Long(id), ids);
		}
		
		return ids;
	}
	
	/**
	 * Enumerates the Vectors held in the live map, including any added or removed but not yet
	 * saved.
	 */
	public synchronized Enumeration allAccountIdLists() {
		Hashtable accountIdLists = ensureAccountIdLists();
		return accountIdLists.elements();
	}
	
	/**
	 * Stores the whole map at once, under tag 30 with key encryption.
	 */
	public synchronized void putAccountIdList(long id, Vector ids) {
		Hashtable accountIdLists = ensureAccountIdLists();
		accountIdLists.put(new Long(id), ids);
		saveAccountIdLists();
	}
	
	/**
	 * Changes only the in-memory map. The removal is stored only when saveAccountIdLists runs.
	 */
	public synchronized void removeAccountIdList(long id) {
		Hashtable accountIdLists = ensureAccountIdLists();
		accountIdLists.remove(new Long(id));
	}
	
	public synchronized long[] getInstitutionIds() {
		// Avoid an I/O request with this field
		if (institutionIds == null) {
			institutionIds = readIdList();
		}
		return institutionIds;
	}
	
	/**
	 * Does nothing when the map is already loaded. An empty store gives a new empty map.
	 */
	public synchronized void loadAccountIdLists() {
		if (accountIdLists == null) {
			Object[] stored = readObjects(PRIMARY_RS, (byte) 30, (byte) 1);
			if (stored.length > 0) {
				accountIdLists = (Hashtable) stored[0];
			} else {
				accountIdLists = new Hashtable();
			}
		}
	}
	
	/**
	 * Writes the field as it stands, replacing the old tag 30 record. Unlike putAccountIdList, it
	 * does not load the map first.
	 */
	public synchronized void saveAccountIdLists() {
		Object[] objects = new Object[] { accountIdLists };
		writeObjects(PRIMARY_RS, objects, (byte) 30, (byte) 1, true);
	}
	
	/**
	 * The payload is used as is, matching writeTypedRecord. Its layout is an int count followed by
	 * that many longs.
	 */
	private long[] readIdList() {
		try {
			byte[] payload = readSingleRecord(PRIMARY_RS, (byte) 29);
			if (payload == null) {
				return null;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(payload);
			DataInputStream in = new DataInputStream(bais);
			long[] list = new long[in.readInt()];
			for (int i = 0; i < list.length; i++) {
				list[i] = in.readLong();
			}
			return list;
		} catch (IOException e) {
			throw new StorageException(e);
		}
	}
	
	public synchronized void saveInstitutionIds(long[] ids) {
		this.institutionIds = ids;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			// For example, ids {3, 8} produce a 4-byte count of 2 and two 8-byte longs, 20 bytes
			// in all.
			out.writeInt(ids.length);
			for (int i = 0; i < institutionIds.length; i++) {
				out.writeLong(institutionIds[i]);
			}
			out.flush();
			// Replaces the single tag 29 record without encoding, which readIdList expects.
			writeTypedRecord(baos.toByteArray(), (byte) 29);
		} catch (IOException e) {
			throw new StorageException(e);
		}
	}
	
	private void resetSyncMarker() {
		// Writes 0 as an unencoded long under tag 0 of the secondary store, replacing any old
		// marker.
		writeLongToStore(SECONDARY_RS, (byte) 0, (byte) 2, 0L);
	}
	
	public synchronized boolean isSyncMarkerZero() {
		// A missing marker gives false; only a stored 0 gives true.
		Long l = readLongFromStore(SECONDARY_RS, (byte) 0, (byte) 2);
		if (l != null) {
			long val = l.longValue();
			if (val == 0L) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Checks for logos of types 1 and 2 for each institution, and for logo data
	 * of type 4 under id 0. If one is not found, logos are needed.
	 * 
	 * @return true if logos are needed.
	 */
	public synchronized boolean needsLogos() {
		FinancialInstitution[] institutions = getInstitutions();
		if (institutions == null) {
			return true;
		}
		// test for each institution's logos
		for (int i=0; i < institutions.length; i++) {
			long id = institutions[i].financialInstitutionId;
			// Each institution needs logos of both type 1 and type 2, and lookupLogo answers from
			// the cached logo list.
			if ((lookupLogo(id, 1) == null) || (lookupLogo(id, 2) == null)) {
				return true;
			}
		}
		// test for the shared logo
		if (readLogoImage(0, 4) == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Chooses a migration by the stored client version: a "2.1" prefix (for example "2.1.4"),
	 * exactly "1.3.13", or exactly "1.0". Nothing happens when no version is stored or none of
	 * these matches.
	 */
	public synchronized void migrateStore() {
		if (getClientVersion() == null) {
			return;
		}
		if (getClientVersion().startsWith("2.1")) {
			// Moves the old account id vector record under the single institution's id, then
			// deletes that record.
			migrateLegacyInstitution();
			deleteRecordsOfType((byte) 27);
			// Rereads every account with the legacy reader and saves them again, replacing the tag
			// 16 records in the current layout.
			byte[][] records = readRecordsOfType((byte) 16);
			MidletAccount[] accounts = new MidletAccount[records.length];
			for (int j=0; j < accounts.length; j++) {
				ByteArrayInputStream bais = new ByteArrayInputStream(decryptBytes(records[j]));
				MidletAccount account = MidletAccount.readFromLegacy(bais);
				accounts[j] = account;
			}
			saveAccounts(accounts);
		} else if (getClientVersion().compareTo("1.3.13") == 0) {
			// Set before getPendingBillPayments so payments decode in the 1.3.13 layout.
			// getPendingBillPayments caches, so records already rewritten are not read again during
			// the loop.
			migrating13 = true;
			// With no institutions, the flag is cleared before returning, so later reads use the
			// current layout.
			FinancialInstitution[] institutions = getInstitutions();
			if (institutions == null) {
				migrating13 = false;
				return;
			}
			// Every payment takes the first institution's id; any other institutions are ignored.
			long institutionId = institutions[0].financialInstitutionId;
			MidletBillPayment[] payments = getPendingBillPayments();
			for (int i=0; i < payments.length; i++) {
				payments[i].financialInstitutionId = institutionId;
				// Each payment is removed and rewritten with the first institution's id. While the
				// flag is set, the rewritten record uses the layout the filter still expects.
				removePendingBillPayment(payments[i].clientTransactionId);
				savePendingBillPayment(payments[i]);
			}
			migrating13 = false;
		} else if (getClientVersion().compareTo("1.0") == 0) {
			// Set before the reads so institutions, transfers and payments decode in the 1.0
			// layout. It is cleared before each return and the throw below.
			migrating10 = true;
			// The migration needs exactly one institution. None returns quietly, and more than one
			// throws after the flag is cleared.
			FinancialInstitution[] institutions = getInstitutions();
			if (institutions == null) {
				migrating10 = false;
				return;
			} else if (institutions.length != 1) {
				migrating10 = false;
				throw new IllegalStateException("Illegal number of financial institutions, unable to migrate outbox");
			}
			long institutionId = institutions[0].financialInstitutionId;
			// Each transfer is tagged with the institution id, then removed and appended again,
			// with the flag still set so the removal filter can parse the old records.
			Transfer[] transfers = getPendingTransfers();
			for (int i=0; i < transfers.length; i++) {
				transfers[i].financialInstitutionId = institutionId;
				removePendingTransfer(transfers[i].clientTransactionId);
				savePendingTransfer(transfers[i]);
			}
			MidletBillPayment[] payments = getPendingBillPayments();
			for (int j=0; j < payments.length; j++) {
				payments[j].financialInstitutionId = institutionId;
				removePendingBillPayment(payments[j].clientTransactionId);
				savePendingBillPayment(payments[j]);
			}
			// Cleared only after both loops have finished, so every read in the loops used the 1.0
			// layout.
			migrating10 = false;
		}
	}
	
	private void migrateLegacyInstitution() {
		// Reads the store directly rather than through the cache, so a stale institutions field
		// does not affect the result.
		FinancialInstitution[] institutions = readInstitutions();
		if ((institutions != null) && (institutions.length == 1)) {
			// move the old vector record under the single institution's id
			long id = institutions[0].financialInstitutionId;
			Vector legacyVector = readLegacyVector();
			if (legacyVector != null) {
				// putAccountIdList loads the map, adds the vector and saves the map immediately.
				putAccountIdList(id, legacyVector);
			}
		}
		// The tag 26 record is deleted in every case, including when there is not exactly one
		// institution and its data is not moved.
		deleteRecordsOfType((byte) 26);
	}
	
	/**
	 * Reads the unencoded payload as an int count followed by that many longs. For example, count
	 * 2 then 11 and 12 gives [11, 12].
	 */
	private Vector readLegacyVector() {
		try {
			byte[] payload = readSingleRecord(PRIMARY_RS, (byte) 26);
			if (payload == null) {
				return null;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(payload);
			DataInputStream in = new DataInputStream(bais);
			int length = in.readInt();
			Vector v = new Vector(length);
			for (int i = 0; i < length; i++) {
				v.addElement(new Long(in.readLong()));
			}
			return v;
		} catch (IOException e) {
			// A truncated or malformed record gives null, so the caller moves nothing and still
			// deletes the record.
			return null;
		}
	}
	
	/**
	 * Loads the map from the store only on first use and returns the live field.
	 */
	private Hashtable ensureAccountIdLists() {
		if (accountIdLists == null) {
			loadAccountIdLists();
		}
		return accountIdLists;
	}
	
	// accessors used by the record filters
	
	public static byte[] unwrapTypeTag(StorageManager other, byte[] payload) {
		return stripTypeTag(payload);
	}
	
	/**
	 * Always decrypts with the key, as the getters do for tags 8, 10, 12 and 15.
	 */
	public static byte[] decryptFor(StorageManager other, byte[] payload) {
		return other.decryptBytes(payload);
	}
	
	/**
	 * Reads the flag at the moment the filter runs, so it follows migrateStore's changes.
	 */
	public static boolean isMigrating10(StorageManager other) {
		return other.migrating10;
	}
	
	public static boolean isMigrating13(StorageManager other) {
		return other.migrating13;
	}
	
}
