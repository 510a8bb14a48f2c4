/*
 * Builds the sample documents as JSON and indexes them with fixed ids through IndexDocument. It
 * then refreshes the index so that a search made right after index returns sees all four.
 */
package com.garlevel.elasticsearch;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.search.SearchHit;

import com.garlevel.elasticsearch.client.ClientService;
import com.garlevel.elasticsearch.config.ElasticSearchIndexConfig;
import com.garlevel.elasticsearch.index.IndexDocument;

/**
 * Four catalogue documents, indexed through IndexDocument as a calling back end would, for the
 * tests and the example: ids 1 to 4, prices 15, 25, 10 and 5, made 1, 100, 400 and 1 days ago.
 */
public class SampleDocuments {

	public static void index(String indexName) throws IOException {
		// All four documents go under mapping type product, document 4 included; only its
		// objecttype field says article, and that field is what BuildQueryTest's typed query tells
		// it apart by.
		ElasticSearchIndexConfig config = new ElasticSearchIndexConfig(indexName, "product");
		IndexDocument indexer = new IndexDocument();
		indexer.indexDoc(document("product", "red shirt", "shirts", "red", 15, 1, "Invoice", "100", "North"), config, "1");
		indexer.indexDoc(document("product", "blue shirt", "shirts", "blue", 25, 100, "Invoice", "200", "South"), config, "2");
		indexer.indexDoc(document("product", "summer hat", "hats", "red", 10, 400, "Order", "100", "North"), config, "3");
		indexer.indexDoc(document("article", "shirt care", "guides", "white", 5, 1, "Note", "30.5", "East"), config, "4");
		// Elasticsearch makes new documents searchable only after a refresh, so without this a
		// test searching at once could miss some of the four.
		ClientService.getClient().admin().indices().prepareRefresh(indexName).get();
	}

	/** The ids of the response's hits, in their order. */
	public static List<String> ids(SearchResponse response) {
		List<String> ids = new ArrayList<String>();
		// Hits are iterated in the order the response returns them, so a sorted search gives its
		// ids in sort order.
		for (SearchHit hit : response.getHits()) {
			ids.add(hit.getId());
		}
		return ids;
	}

	private static String document(String objecttype, String name, String category, String color, int price,
			int daysAgo, String dataclassname, String amount, String region) throws IOException {
		// The zone is fixed to UTC so createddate does not depend on the machine's time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Each document gets one dataclass entry, named by dataclassname, and one globalindex
		// entry, each holding a single key/value pick. BuildQueryTest addresses these as picks
		// such as Invoice.amount.100 and region.North. The day count is multiplied by a long: 400
		// days is 34,560,000,000 ms, past the int limit of 2,147,483,647.
		return XContentFactory.jsonBuilder().startObject()
				.field("objecttype", objecttype).field("name", name).field("category", category)
				.field("color", color).field("price", price)
				.field("createddate", format.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)))
				.startArray("dataclass").startObject().field("dataclassname", dataclassname)
				.startArray("PickableFields").startObject().field("key", "amount").field("value", amount).endObject().endArray()
				.endObject().endArray()
				.startObject("globalindex")
				.startArray("PickableFields").startObject().field("key", "region").field("value", region).endObject().endArray()
				.endObject()
				.endObject().string();
	}
}
