/*
 * Indexes into the library index without creating it first, one document with a given id and one
 * with a null id. It then reads both back and checks the mapping stored for type book.
 */
package com.garlevel.elasticsearch.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.client.Client;
import org.junit.Test;

import com.garlevel.elasticsearch.client.ClientService;
import com.garlevel.elasticsearch.config.ElasticSearchIndexConfig;

public class IndexDocumentTest {

	@Test
	public void createsTheMissingIndexWithItsMappingAndStoresDocuments() throws Exception {
		ElasticSearchIndexConfig config = new ElasticSearchIndexConfig("library", "book");
		IndexResponse given = new IndexDocument().indexDoc("{\"title\":\"first\"}", config, "7");
		// A null id lets Elasticsearch generate one, which is read from the response below.
		IndexResponse generated = new IndexDocument().indexDoc("{\"title\":\"second\"}", config, null);

		assertEquals("book", given.getType());
		assertTrue(given.isCreated());
		assertNotNull(generated.getId());
		Client client = ClientService.getClient();
		// A get by id is realtime in Elasticsearch, so no refresh is needed before it.
		assertEquals("first", client.prepareGet("library", "book", "7").get().getSource().get("title"));
		assertEquals("second", client.prepareGet("library", "book", generated.getId()).get().getSource().get("title"));
		String mapping = client.admin().indices().prepareGetMappings("library").get().getMappings()
				.get("library").get("book").source().string();
		// The nested dataclass mapping shows that IndexDocument applied its mapping when it
		// created the index; the mapping text is the failure message.
		assertTrue(mapping, mapping.contains("\"dataclass\":{\"type\":\"nested\""));
	}
}
