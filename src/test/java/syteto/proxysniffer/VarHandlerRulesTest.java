/*
 * Checks the rules the variable handler applies when vars are added: a name must be a Java
 * identifier and not a keyword, and re-adding a name returns the existing var or fails on a scope
 * clash. The same rules apply when a handler is read back from its binary form. The last test
 * links two protobuf extractors of one var to recorded-URL sources, then checks that cleanup
 * against a map of existing record ids removes the extractor and the source whose record is gone.
 */
package syteto.proxysniffer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.google.protobuf.Descriptors.FieldDescriptor.JavaType;

class VarHandlerRulesTest {

	@Test
	void namesMustBeJavaIdentifiersAndNoKeywords() throws Exception {
		ProxySnifferVarHandler handler = new ProxySnifferVarHandler();
		// A leading digit and a hyphen each fail with the invalid-name exception rather than the
		// keyword one.
		assertThrows(ProxySnifferVarHandlerInvNameException.class, () -> handler.addVar(new ProxySnifferVar(2, "1abc")));
		assertThrows(ProxySnifferVarHandlerInvNameException.class, () -> handler.addVar(new ProxySnifferVar(2, "a-b")));
		assertThrows(ProxySnifferVarHandlerKeywordException.class, () -> handler.addVar(new ProxySnifferVar(2, "class")));
		// The keyword check is case-sensitive, so "Class" is accepted and is the only var counted.
		assertNotNull(handler.addVar(new ProxySnifferVar(2, "Class")));
		assertEquals(1, handler.getVarCount());
	}

	@Test
	void scopesOfRedeclaredVars() throws Exception {
		ProxySnifferVarHandler handler = new ProxySnifferVarHandler();
		ProxySnifferVar user = handler.addVar(new ProxySnifferVar(2, "user"));
		// Adding "user" again, at scope 1 and then at scope 2, returns the first object each time
		// instead of adding a new var.
		assertSame(user, handler.addVar(new ProxySnifferVar(1, "user")));
		assertSame(user, handler.addVar(new ProxySnifferVar(2, "user")));
		handler.addVar(new ProxySnifferVar(1, "loop"));
		// "loop" was first added at scope 1, and adding it again at scope 2 throws the
		// duplicate-scope exception, unlike "user", which started at scope 2.
		assertThrows(ProxySnifferVarHandlerDupScopeException.class, () -> handler.addVar(new ProxySnifferVar(2, "loop")));
		// Only "loop" is listed under scope 1, and "user" ends up at scope 2.
		assertEquals(1, handler.getVars(1).length);
		assertEquals(2, handler.getVars(2)[0].getScope());
	}

	@Test
	void readingAppliesTheRules() throws Exception {
		ProxySnifferVarHandler handler = new ProxySnifferVarHandler();
		// put stores a var named by a keyword without throwing, so the written bytes contain a
		// name that readObject must reject.
		handler.put("for", new ProxySnifferVar(2, "for"));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		handler.writeObject(new DataOutputStream(baos));
		assertThrows(ProxySnifferVarHandlerKeywordException.class,
				() -> new ProxySnifferVarHandler().readObject(new DataInputStream(new ByteArrayInputStream(baos.toByteArray()))));
	}

	@Test
	void extractorsOfDeletedRecordsAreCleanedUp() throws Exception {
		ProxySnifferVarHandler handler = new ProxySnifferVarHandler();
		ProxySnifferVarSourceHandler sources = new ProxySnifferVarSourceHandler();
		ProxySnifferVar var = handler.addVar(new ProxySnifferVar(2, "status"));
		// The two recorded-URL sources use record ids 7 and 5, and each source key is given to one
		// extractor of the same var.
		String gone = sources.addVarSource(new ProxySnifferVarSourceRecordedUrl(7)).getUniqueKey();
		String kept = sources.addVarSource(new ProxySnifferVarSourceRecordedUrl(5)).getUniqueKey();
		var.addVarExtractor(new ProxySnifferVarExtractorProtobuf("status", gone, "api.desc", "Reply", "status", JavaType.INT, "200"));
		var.addVarExtractor(new ProxySnifferVarExtractorProtobuf("status", kept, "api.desc", "Reply", "status", JavaType.INT, "200"));
		// Only record 5 exists, so cleanup reports a change and leaves one extractor, drops the
		// source of record 7 and keeps the source of record 5.
		HashMap<Long, Object> existing = new HashMap<Long, Object>();
		existing.put(new Long(5), "record");
		assertTrue(handler.cleanupInvalidDataRecordId(existing, sources));
		assertEquals(1, var.getVarExtractors().length);
		assertNull(sources.getVarSource(gone));
		assertNotNull(sources.getRecordedUrlVarSource(5));
	}
}
