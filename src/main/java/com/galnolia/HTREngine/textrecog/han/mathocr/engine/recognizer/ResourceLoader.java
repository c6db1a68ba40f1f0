/*
 * Caches the recognizer's ONNX sessions and lookup data in maps of futures keyed by resource name,
 * starting each load on a four-thread pool the first time an init method sees the key. A database
 * is read from a ResourceStore stream as an entry count followed by byte-encoded, fixed-width key
 * and length headers and payloads. Other resources use keys of the form "databaseKey#entryKey" and
 * are cut out of a loaded database, gunzipped when needed, then parsed. The get methods call the
 * matching init and then block on the future, returning an empty value or null on failure. One
 * reference-count map shared by all caches decides when the release methods drop entries, and
 * releasing a database also drops every resource keyed under its prefix.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine.recognizer;

import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import com.galnolia.HTREngine.recognizelib.bean.ResourceStore;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.OnnxRnnRecognizer;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.StrokeUtils;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Ll1Grammar;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.api.Postprocessor;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.utils.LogUtil;
import com.galnolia.HTREngine.textrecog.han.mathocr.engine.utils.MapUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.zip.GZIPInputStream;

/**
 * <pre>
 * This class is responsible for loading all kind of resources, i.e., ONNX model,
 * text file, serialized objects, etc. All loadXXX methods are blocking (should be call
 * in a separated thread).
 * Each resource is cached and associated with a key to quickly load if already done.
 * Each resource is associated with at least one of the CACHED_XXX caches.
 *
 * Each resource in CACHED_XXX will have at least one reference (REFERENCE_COUNT). Each time
 * {@link #increaseReference(String)} is invoked, the reference count of the key
 * is increased by 1. If there is no cached resource, the reference should be initialized
 * to 1 to ensure it is not removed mistakenly.
 *
 * Each time a resource with specified key is not used anymore, the
 * {@link #decreaseReference(String)}, should be invoked, the reference count of the
 * key is decreased by 1. If the reference count reach 0, the resource should be removed
 * from the cache.
 * </pre>
 */

public class ResourceLoader
{
	public static final String TAG = "ResourceLoader";
	/**
	 * Width in bytes of the encoded key field in each database entry header, which is also the
	 * length of the buffer readString decodes.
	 */
	public static final int MAX_KEY_LENGTH = 64;
	/**
	 * Width in bytes of the encoded decimal count and length fields that readLength parses.
	 */
	public static final int MAX_SIZE_LENGTH = 8;

	/**
	 * Every load task runs here, so at most four resources are loaded at once, and further
	 * submissions wait in the queue.
	 */
	public static final ExecutorService PRELOAD_SERVICE = Executors.newFixedThreadPool(4);
	/**
	 * A single thread, so sessions are closed one at a time in the order their releases were
	 * submitted.
	 */
	public static final ExecutorService RELEASE_SERVICE = Executors.newSingleThreadExecutor();

	/**
	 * Mapping from the name of the session to the session itself.
	 */
	public static final Map<String, Future<OrtSession>> CACHED_SESSION;

	/**
	 * Mapping from the name of the dictionary to the dictionary itself.
	 */
	public static final Map<String, Future<String[]>> CACHED_DICTIONARY;

	/**
	 * Mapping from the name of the lexicon to the lexicon itself.
	 */
	public static final Map<String, Future<NavigableSet<String>>> CACHED_LEXICON;

	/**
	 * Mapping from the name of the N-gram to the N-gram itself.
	 */
	public static final Map<String, Future<Map<String, Integer>>> CACHED_TABLE;

	/**
	 * Mapping from the name of the grammar to the grammar itself.
	 */
	public static final Map<String, Future<Ll1Grammar>> CACHED_GRAMMAR;

	/**
	 * Mapping from the name of database to database itself.
	 */
	public static final Map<String, Future<Map<String, byte[]>>> CACHED_DATABASE;

	/**
	 * Reference counter of resources. Negative reference count should not happen.
	 */
	public static final Map<String, Integer> REFERENCE_COUNT;

	/**
	 * The maps are plain HashMaps; the synchronized methods guard them through the class lock, and
	 * the get methods read them through cached, which takes that lock too.
	 */
	static
	{
		CACHED_SESSION = new HashMap<>();
		CACHED_DICTIONARY = new HashMap<>();
		CACHED_LEXICON = new HashMap<>();
		CACHED_TABLE = new HashMap<>();
		CACHED_GRAMMAR = new HashMap<>();
		CACHED_DATABASE = new HashMap<>();
		REFERENCE_COUNT = new HashMap<>();
	}

	/**
	 * Decrease the reference count of the resource specified by the key.
	 *
	 * @param key The key to identify the resource.
	 * @return The value of reference count after decreasing.
	 */
	public static synchronized int decreaseReference(final String key)
	{
		// An unknown key counts as 0, so decreasing it gives -1; the key is removed and the caller
		// still sees a value of 0 or less, which the release methods treat as a release.
		final int value = MapUtil.getOrDefault(REFERENCE_COUNT, key, 0) - 1;
		// Reaching zero removes the key rather than storing 0, so a later increaseReference starts
		// again from 1; for example, a count of 2 becomes 1 and is stored, while a count of 1
		// becomes 0 and is removed.
		if (value <= 0)
			REFERENCE_COUNT.remove(key);
		else
			REFERENCE_COUNT.put(key, value);

		return value;
	}

	/**
	 * Helper method to load byte array from input stream.
	 * The key should have the format "database_key#entry_key", i.e., the key should
	 * have the database key as its prefix.
	 *
	 * @param key The input key need to be loaded.
	 * @return The byte array of the input stream.
	 * @throws IOException if cannot read the input stream.
	 */
	public static byte[] getByteArray(
			final String key,
			final boolean unzipped,
			final ResourceStore store
	) throws IOException {

		// Splits at the first '#', so "db#model.gz" gives database "db" and entry "model.gz"; a
		// key with no '#' gives a delimiter of -1, and substring throws.
		final int delimiter = key.indexOf('#');
		final String databaseKey = key.substring(0, delimiter);
		final String entryKey = key.substring(delimiter + 1);

		LogUtil.i(TAG, "Loading: " + key);
		// Passes false so that reading an entry does not add a reference to its database; the
		// database's count is managed only by initDatabase and releaseDatabase.
		final Map<String, byte[]> map = getDatabase(databaseKey, store, false);

		// This is a plain lookup on a map the store has already loaded, and a missing entry gives
		// null.
		byte[] content = map.get(entryKey);
		if (content == null && map.containsKey(entryKey))
			content = loadDatabase(databaseKey, store).get(entryKey);
		// The entry is overwritten with null after it is handed out, so the cached database stops
		// holding those bytes; a second read of the same entry reads them from the store again.
		map.put(entryKey, null);

		// Only keys ending in ".gz" are unzipped for sessions, and lexicons and n-grams always
		// are, so the callers decide this flag.
		return unzipped ? unzip(content) : content;
	}

	/**
	 * Load the database specified by the key.
	 *
	 * @param key The identification for the loaded resource.
	 * @return The database itself.
	 */
	public static Map<String, byte[]> getDatabase(
			final String key,
			final ResourceStore store
	){
		// This public overload counts the call as a new reference to the database, which a
		// releaseDatabase call must later balance.
		return getDatabase(key, store, true);
	}

	/**
	 * Load the database specified by the key.
	 *
	 * @param key The identification for the loaded resource.
	 * @return The database itself.
	 */
	public static Map<String, byte[]> getDatabase(
			final String key,
			final ResourceStore store,
			boolean increaseRef
	) {
		// Either starts the load or finds the one already in the cache; the call below then blocks
		// until that load finishes.
		initDatabase(key, store, increaseRef);
		try
		{
			// A missing future, for example one removed by a concurrent release, raises
			// NullPointerException and is handled like a failed load.
			final Future<Map<String, byte[]>> future = cached(CACHED_DATABASE, key);
			((FutureTask<Map<String, byte[]>>) future).run();
			return future.get();
		}
		catch (InterruptedException | ExecutionException | NullPointerException e)
		{
			LogUtil.i(TAG, "Failed to load database: " + key, e);
			// An empty immutable map on failure, so any put by getByteArray on this result throws
			// instead of caching anything.
			return Collections.emptyMap();
		}
	}

	/**
	 * Load the dictionary specified by the key.
	 *
	 * @param key The identification for the loaded resource.
	 * @return The dictionary itself.
	 */
	public static String[] getDictionary(
			final String key,
			final ResourceStore store
	) {
		// Unlike sessions, dictionaries get no reference of their own; they live until
		// releaseDatabase removes them by prefix.
		initDictionary(key, store);
		try
		{
			// Blocks the caller until the pool has decoded the entry, which is why these get
			// methods should not run on a thread that must stay responsive.
			return cached(CACHED_DICTIONARY, key).get();
		}
		catch (InterruptedException | ExecutionException | NullPointerException e)
		{
			LogUtil.i(TAG, "Failed to load dictionary: " + key, e);
			// An empty array on failure, so callers see no symbols rather than null.
			return new String[0];
		}
	}

	/**
	 * Load the grammar specified by the key.
	 *
	 * @param key The identification for the loaded resource.
	 * @return The grammar itself.
	 */
	public static Ll1Grammar getGrammar(
			final String key,
			final ResourceStore store
	){
		// Like dictionaries, grammars take no reference of their own and are dropped only through
		// releaseDatabase.
		initGrammar(key, store);
		try
		{
			return cached(CACHED_GRAMMAR, key).get();
		}
		catch (InterruptedException | ExecutionException | NullPointerException e)
		{
			LogUtil.i(TAG, "Failed to load grammar: " + key, e);
			// Returns null on failure, so callers must check for it before parsing with the
			// grammar.
			return null;
		}
	}

	/**
	 * Load the lexicon specified by the key.
	 *
	 * @param key The identification for the loaded resource.
	 * @return The lexicon itself.
	 */
	public static NavigableSet<String> getLexicons(
			final String key,
			final ResourceStore store
	){
		// The lexicon entry is always read gunzipped, as initLexicon passes true to getByteArray.
		initLexicon(key, store);
		try
		{
			return cached(CACHED_LEXICON, key).get();
		}
		catch (InterruptedException | ExecutionException | NullPointerException e)
		{
			LogUtil.i(TAG, "Failed to load frequency: " + key, e);
			// A new empty TreeSet on failure, so the result is always a usable, mutable navigable
			// set.
			return new TreeSet<>();
		}
	}

	/**
	 * Load the N-gram specified by the key.
	 *
	 * @param key The identification for the loaded resource.
	 * @return The N-gram itself.
	 */
	public static Map<String, Integer> getNgram(
			final String key,
			final ResourceStore store
	) {
		// Loads from a database entry without a reference of its own; initNgramBinary and
		// initNgramText are the counted variants that read whole store files.
		initNgram(key, store);
		try
		{
			return cached(CACHED_TABLE, key).get();
		}
		catch (InterruptedException | ExecutionException | NullPointerException e)
		{
			LogUtil.i(TAG, "Failed to load frequency: " + key, e);
			// An empty immutable map on failure, which callers can read as "no frequencies".
			return Collections.emptyMap();
		}
	}


	/**
	 * Load the session specified by the key.
	 *
	 * @param key The identification for the loaded resource.
	 * @return The session itself.
	 */
	public static OrtSession getSession(
			final String key,
			final ResourceStore store,
			final int threads
	){
		// Every call adds one reference to the session key, even when the session is already
		// cached, so each getSession needs a matching releaseSession.
		initSession(key, store, threads);
		try
		{
			// The threads value only matters for the call that creates the session; later calls
			// get the cached session, whatever thread count they pass.
			return cached(CACHED_SESSION, key).get();
		}
		catch (InterruptedException | ExecutionException | NullPointerException e)
		{
			LogUtil.i(TAG, "Failed to load session: " + key, e);
			// Returns null on failure, while the reference taken by initSession stays counted
			// until it is released.
			return null;
		}
	}

	private static synchronized <T> Future<T> cached(final Map<String, Future<T>> map, final String key)
	{
		return map.get(key);
	}

	/**
	 * Increase the reference count of the resource specified by the key.
	 *
	 * @param key The key to identify the resource.
	 * @return The value of reference count after increasing.
	 */
	public static synchronized int increaseReference(final String key)
	{
		// A missing key counts as 0, so the first call stores 1.
		final int value = MapUtil.getOrDefault(REFERENCE_COUNT, key, 0) + 1;
		REFERENCE_COUNT.put(key, value);
		return value;
	}

	public static synchronized void initDatabase(final String key, final ResourceStore store)
	{
		// Counts this call as a reference, the same as the public getDatabase overload.
		initDatabase(key, store, true);
	}

	/**
	 * Load the database specified by the key asynchronously.
	 *
	 * @param key The identification for the resource need to be loaded.
	 */
	public static synchronized void initDatabase(
			final String key,
			final ResourceStore store,
			boolean increaseRef
	) {
		// getByteArray passes false here, so its internal database lookups never inflate the
		// count.
		if (increaseRef)
			increaseReference(key);

		// Only the first request for a key submits a load; later requests share that same future,
		// so a database is read from the store once until it is released.
		if (!CACHED_DATABASE.containsKey(key))
		{
			// The future is put in the cache while the class lock is still held, so a concurrent
			// init for the same key sees it and does not submit a second load.
			final FutureTask<Map<String, byte[]>> future = new FutureTask<>(
					() -> loadDatabase(key, store));
			PRELOAD_SERVICE.execute(future);
			CACHED_DATABASE.put(key, future);
		}
	}

	/**
	 * Load the dictionary specified by the key asynchronously.
	 *
	 * @param key The identification for the resource need to be loaded.
	 */
	public static synchronized void initDictionary(final String key, final ResourceStore store)
	{
		// The containsKey check and the put run under the class lock, so concurrent first requests
		// for a key start a single load.
		if (!CACHED_DICTIONARY.containsKey(key))
		{
			// The task first waits for the owning database inside getByteArray, so it also
			// occupies a pool thread while that database loads.
			final Future<String[]> future = PRELOAD_SERVICE.submit(
					() -> OnnxRnnRecognizer.loadDictionary(new ByteArrayInputStream(
							getByteArray(key, false, store))));
			CACHED_DICTIONARY.put(key, future);
		}
	}

	/**
	 * Load the grammar specified by the key asynchronously.
	 *
	 * @param key The identification for the resource need to be loaded.
	 */
	public static synchronized void initGrammar(final String key, final ResourceStore store)
	{
		// A failure inside Ll1Grammar.load stays in the future and reaches getGrammar as an
		// ExecutionException.
		if (!CACHED_GRAMMAR.containsKey(key))
		{
			final Future<Ll1Grammar> future = PRELOAD_SERVICE.submit(
					() -> Ll1Grammar.load(new ByteArrayInputStream(getByteArray(key, false, store))));
			CACHED_GRAMMAR.put(key, future);
		}
	}

	/**
	 * Load the lexicon specified by the key asynchronously.
	 *
	 * @param key The identification for the resource need to be loaded.
	 */
	public static synchronized void initLexicon(final String key, final ResourceStore store)
	{
		// A lexicon is cached under its full "database#entry" key and is later dropped by
		// releaseDatabase through that prefix.
		if (!CACHED_LEXICON.containsKey(key))
		{
			// The entry bytes are gunzipped before Postprocessor.loadLexicons parses them.
			final Future<NavigableSet<String>> future = PRELOAD_SERVICE.submit(
					() -> Postprocessor.loadLexicons(new ByteArrayInputStream(getByteArray(key, true, store))));
			CACHED_LEXICON.put(key, future);
		}
	}

	/**
	 * Load the N-gram specified by the key asynchronously.
	 *
	 * @param key The identification for the resource need to be loaded.
	 */
	public static synchronized void initNgram(final String key, final ResourceStore store)
	{
		// initNgram and the binary and text variants share CACHED_TABLE, so a key that is already
		// present is not loaded again, whichever variant added it.
		if (!CACHED_TABLE.containsKey(key))
		{
			// Reads the table from a gunzipped database entry, unlike initNgramBinary, which reads
			// a whole store file.
			final Future<Map<String, Integer>> future = PRELOAD_SERVICE.submit(
					() -> Postprocessor.loadFrequencies(new ByteArrayInputStream(getByteArray(key, true, store))));
			CACHED_TABLE.put(key, future);
		}
	}

	/**
	 * Load the 2-gram specified by the key.
	 *
	 * @param key The identification for the resource need to be loaded.
	 */
	public static synchronized void initNgramBinary(
			final String key,
			final ResourceStore store
	) {
		// Counted against the n-gram's own key, so it needs releaseNgramBinary to balance it;
		// releaseDatabase does not reach it unless the key happens to start with a database
		// prefix.
		increaseReference(key);

		if (!CACHED_TABLE.containsKey(key))
		{
			// The whole file is read raw through the store, gunzipped in memory, and then parsed
			// with the same loader used for database entries.
			final Future<Map<String, Integer>> future = PRELOAD_SERVICE.submit(
					() -> Postprocessor.loadFrequencies(new ByteArrayInputStream(
							unzip(readByteArray(key, store)))));
			CACHED_TABLE.put(key, future);
		}
	}

	/**
	 * Load the 2-gram specified by the key asynchronously.
	 *
	 * @param key The identification for the resource need to be loaded.
	 */
	public static synchronized void initNgramText(
			final String key,
			final ResourceStore store
	) {
		// Reference counting works as in initNgramBinary, and releaseNgramText balances it.
		increaseReference(key);

		if (!CACHED_TABLE.containsKey(key))
		{
			// The store stream is handed straight to the text parser, with no database lookup and
			// no unzipping.
			final Future<Map<String, Integer>> future = PRELOAD_SERVICE.submit(
					() -> Postprocessor.loadFrequenciesText(store.open(key)));
			CACHED_TABLE.put(key, future);
		}
	}

	/**
	 * Load the session specified by the key asynchronously.
	 *
	 * @param key The identification for the resource need to be loaded.
	 */
	public static synchronized void initSession(
			final String key,
			final ResourceStore store,
			final int threads
	) {
		// The count rises before the cache check, so sharing one session still counts once per
		// caller.
		increaseReference(key);

		if (!CACHED_SESSION.containsKey(key))
		{
			// Whether to gunzip is decided only by the ".gz" suffix of the full key.
			final boolean unzipped = key.endsWith(".gz");
			// The model bytes come from the owning database entry, which is then set to null
			// there, so the session holds the only use of them.
			final Future<OrtSession> future = PRELOAD_SERVICE.submit(
					() -> OnnxRnnRecognizer.createSession(getByteArray(key, unzipped, store), threads));

			CACHED_SESSION.put(key, future);
		}
	}

	/**
	 * Check if the 2-gram model for language with referenced by the name is loaded.
	 *
	 * @param key The identification for the resource.
	 * @return True if loaded, otherwise false.
	 */
	public static boolean isNgramReady(
			final String key,
			final ResourceStore store
	) {
		// Checking readiness starts the load if it has not started yet, so the first call usually
		// returns false.
		initNgram(key, store);
		try
		{
			// isDone is also true when the load failed, so this reports that loading has finished,
			// not that it succeeded.
			return cached(CACHED_TABLE, key).isDone();
		}
		catch (NullPointerException e)
		{
			LogUtil.i(TAG, "Failed to check status frequency: " + key, e);
			return false;
		}
	}

	/**
	 * Load the database from the resource path. If the entries cannot be read,
	 * the database is read again in the 5.0 format.
	 *
	 * @param key The storage key of the database.
	 * @throws IOException If the files are missing.
	 */
	public static Map<String, byte[]> loadDatabase(
			final String key,
			final ResourceStore store
	) throws IOException {
		// Entries are collected here and returned only if the whole encoded stream parses; any
		// exception switches to the fallback reader.
		final Map<String, byte[]> map = new HashMap<>();
		try (InputStream stream = store.open(key))
		{
			LogUtil.i(TAG, "Loading: " + key);
			final byte[] sizeArray = new byte[MAX_SIZE_LENGTH];
			final byte[] keyArray = new byte[MAX_KEY_LENGTH];

			// The first 8-byte field holds the entry count.
			final int count = readLength(stream, sizeArray);
			LogUtil.i(TAG, "Entry count=" + count);

			// Any count outside 1 to 10 is taken as a different layout, and the bare Exception
			// sends control to the fallback below.
			if (count > 10 || count <= 0)
				throw new Exception();

			for (int i = 0; i < count; i++)
			{
				final String entryKey = readString(stream, keyArray);
				final int length = readLength(stream, sizeArray);
				final byte[] entryValue = new byte[length];

				// The payload's decode shift depends on its own length; for example, a 100-byte
				// payload is decoded with a shift of 101.
				readByteArray(stream, entryValue, length + 1);
				map.put(entryKey, entryValue);
			}
			LogUtil.i(TAG, "Loaded: " + key);
		}
		catch (final Exception e)
		{
			// The first stream may be partly consumed, so the fallback opens a new stream from the
			// store.
			LogUtil.w(TAG, "Trying 5.0 format: " + key, e);

			try (final InputStream stream2 = store.open(key))
			{
				// An IOException here is not caught, so it propagates to the future and on to
				// getDatabase.
				return StrokeUtils.readResourceMap(stream2);
			}
		}
		return map;
	}

	/**
	 * Helper method to read exactly buf.length bytes from the input stream and decode
	 * them by swapping the two halves of each byte and subtracting the shift.
	 *
	 * @param in    The input stream.
	 * @param buf   The buffer to fill.
	 * @param shift The value subtracted from each decoded byte.
	 * @throws IOException If there is no enough resources.
	 */
	public static void readByteArray(final InputStream in, final byte[] buf, final int shift)
			throws IOException
	{
		// Decodes the whole buffer, so the caller sizes it to exactly the field or payload being
		// read.
		final int length = buf.length;
		// Keeps reading until the buffer is full, because a single read may return fewer bytes
		// than requested.
		for (int bytesRead = 0; bytesRead < length; )
			bytesRead += in.read(buf, bytesRead, length - bytesRead);

		// Simple encoding: swap the nibbles, then subtract the shift.
		for (int i = 0; i < buf.length; i++)
			buf[i] = (byte) (((buf[i] & 0x0F) << 4 | (buf[i] & 0xF0) >> 4) - shift);
	}

	/**
	 * Read the bytes from the stream, bytes are stored exactly the same as read from stream
	 * and transform to byte array.
	 *
	 * @param key The resource key of the file.
	 * @return The read bytes.
	 * @throws IOException If resource key or resource root is wrong.
	 */
	public static byte[] readByteArray(
			final String key,
			final ResourceStore store
	) throws IOException {
		LogUtil.i(TAG, "Loading: " + key);
		try (final InputStream reader = store.open(key);
		     final ByteArrayOutputStream output = new ByteArrayOutputStream())
		{
			// The buffer size is at least 1 MiB and can be larger when the stream reports more
			// available bytes, so small files are usually read in one call.
			final byte[] buffer = new byte[Math.max(1024 * 1024, reader.available())];

			int size;
			// Copies chunks until end of stream, so the result is the raw file contents.
			while ((size = reader.read(buffer)) != -1)
				output.write(buffer, 0, size);

			return output.toByteArray();
		}
	}

	/**
	 * Static method to read the size of next resource.
	 *
	 * @param stream The input stream, expected to have no offset.
	 * @param buffer The buffer to read bytes.
	 * @return The read resource length for key.
	 * @throws IOException If there is not enough resources.
	 */
	public static int readLength(final InputStream stream, final byte[] buffer) throws IOException
	{
		int res = 0;
		// Decodes the fixed-width field with a shift of 9 before parsing it.
		readByteArray(stream, buffer, 9);
		for (int i = 0; i < buffer.length; i++)
		{
			// The first zero byte ends the number, so unused trailing bytes are ignored.
			if (buffer[i] == 0)
				break;
			// Parses the decoded bytes as decimal ASCII digits; for example, '1', '2', 0 gives
			// 1*10 + 2 = 12, and no digits at all give 0.
			res = res * 10 + (buffer[i] - '0');
		}
		return res;
	}

	/**
	 * Helper method to read a zero-terminated UTF-8 string of fixed buffer length
	 * from the input stream.
	 *
	 * @param in  The input stream.
	 * @param buf The string buffer.
	 * @return The read string.
	 * @throws IOException If there is no enough resources.
	 */
	public static String readString(final InputStream in, final byte[] buf) throws IOException
	{
		// The key field is decoded with a shift of 65 before the terminator is found.
		readByteArray(in, buf, 65);
		int len = 0;
		// Scans to the first zero byte, or to the end of the buffer if there is none.
		while (len < buf.length && buf[len] != 0)
			len++;

		// A field with no terminator takes the full 64 bytes as the key.
		return new String(buf, 0, len, Charset.forName("UTF-8"));
	}

	/**
	 * Safely release the database and its related sessions, dictionary and language model.
	 *
	 * @param key The identification for the resource.
	 */
	public static synchronized void releaseDatabase(final String key)
	{
		// The database and all its prefixed resources are dropped only when its last reference is
		// released, so earlier calls only lower the count.
		if (decreaseReference(key) <= 0)
		{
			LogUtil.i(TAG, "Releasing: " + key);
			CACHED_DATABASE.remove(key);

			// Including the '#' keeps a database "db" from also releasing entries of a database
			// "db2".
			final String prefixKey = key + "#";
			// Try to release all related sessions and dictionaries.
			for (String sessionKey : new ArrayList<>(CACHED_SESSION.keySet()))
			{
				// Sessions go through releaseSession, which lowers each one's own count once, so a
				// session still held by another caller stays cached; the loop uses a copy of the
				// keys because releaseSession removes from CACHED_SESSION.
				if (sessionKey != null && sessionKey.startsWith(prefixKey))
					releaseSession(sessionKey);
			}

			// Dictionaries, grammars, lexicons and tables have no counts of their own here, so
			// every prefixed entry is removed at once through the iterator.
			for (final Iterator<Map.Entry<String, Future<String[]>>>
			     iterator = CACHED_DICTIONARY.entrySet().iterator(); iterator.hasNext(); )
			{
				final Map.Entry<String, Future<String[]>> entry = iterator.next();
				// The null check matters because a HashMap accepts a null key.
				if (entry.getKey() != null && entry.getKey().startsWith(prefixKey))
				{
					LogUtil.i(TAG, "Releasing: " + entry.getKey());
					iterator.remove();
				}
			}

			for (final Iterator<Map.Entry<String, Future<Ll1Grammar>>>
			     iterator = CACHED_GRAMMAR.entrySet().iterator(); iterator.hasNext(); )
			{
				final Map.Entry<String, Future<Ll1Grammar>> entry = iterator.next();
				if (entry.getKey() != null && entry.getKey().startsWith(prefixKey))
				{
					LogUtil.i(TAG, "Releasing: " + entry.getKey());
					iterator.remove();
				}
			}

			for (final Iterator<Map.Entry<String, Future<NavigableSet<String>>>>
			     iterator = CACHED_LEXICON.entrySet().iterator(); iterator.hasNext(); )
			{
				final Map.Entry<String, Future<NavigableSet<String>>> entry = iterator.next();
				if (entry.getKey() != null && entry.getKey().startsWith(prefixKey))
				{
					LogUtil.i(TAG, "Releasing: " + entry.getKey());
					iterator.remove();
				}
			}

			// Removes tables whose keys carry the database prefix, which includes those loaded by
			// initNgram, whatever reference count their own keys may hold.
			for (final Iterator<Map.Entry<String, Future<Map<String, Integer>>>>
			     iterator = CACHED_TABLE.entrySet().iterator(); iterator.hasNext(); )
			{
				final Map.Entry<String, Future<Map<String, Integer>>> entry = iterator.next();
				if (entry.getKey() != null && entry.getKey().startsWith(prefixKey))
				{
					LogUtil.i(TAG, "Releasing: " + entry.getKey());
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Safely release the 2-gram (binary format).
	 *
	 * @param key The identification for the resource.
	 */
	public static synchronized void releaseNgramBinary(final String key)
	{
		// Pairs with initNgramBinary; the table is removed from the cache, and any caller still
		// holding the map keeps its own reference to it.
		if (decreaseReference(key) <= 0)
		{
			LogUtil.i(TAG, "Releasing: " + key);
			CACHED_TABLE.remove(key);
		}
	}

	/**
	 * Safely release the 2-gram (text format).
	 *
	 * @param key The identification for the resource.
	 */
	public static synchronized void releaseNgramText(final String key)
	{
		// Pairs with initNgramText; the text and binary variants share the same map and the same
		// counter.
		if (decreaseReference(key) <= 0)
		{
			LogUtil.i(TAG, "Releasing: " + key);
			CACHED_TABLE.remove(key);
		}
	}

	/**
	 * Safely release the session specified by the key, and remove it from cache.
	 *
	 * @param key The identification for the resource.
	 */
	public static synchronized void releaseSession(final String key)
	{
		// The session is closed only when the count reaches zero, so each getSession or
		// initSession call needs exactly one release.
		if (decreaseReference(key) <= 0)
		{
			LogUtil.i(TAG, "Releasing: " + key);
			// Removing the entry under the class lock means a later initSession for this key
			// starts a new load instead of reusing a session that is about to be closed.
			final Future<OrtSession> future = CACHED_SESSION.remove(key);
			if (future != null)
			{
				// Release the session in a separate thread.
				RELEASE_SERVICE.submit(() -> {
					try
					{
						// get waits for a session that is still loading, so that wait happens on
						// the release thread instead of the caller's thread.
						future.get().close();
					}
					catch (OrtException | ExecutionException | InterruptedException e)
					{
						LogUtil.e(TAG, "Cannot close session", e);
					}
				});
			}
		}
	}

	/**
	 * Load the compressed byte array and return the decompressed version.
	 *
	 * @param buf The compressed byte array.
	 * @return The decompressed byte array.
	 * @throws IOException If the decompression failed.
	 */
	public static byte[] unzip(final byte[] buf) throws IOException
	{
		// The initial capacity of twice the input size is only a starting point, and the stream
		// grows as needed.
		final ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length * 2);

		// Reads until the GZIP stream ends; bytes that are not valid GZIP data raise an
		// IOException, which the load future carries back to the getter.
		try (final GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(buf)))
		{
			final byte[] buffer = new byte[4096];

			int length;
			while ((length = input.read(buffer)) != -1)
				out.write(buffer, 0, length);

			return out.toByteArray();
		}
	}
}
