/*
 * Checks FacetBuilder and GetFacets against the sample documents. It covers the aggregations built
 * from facets.xml for a type, the text read from a resource, and the facet JSON printed from a
 * match-all search's aggregations.
 */
package com.garlevel.elasticsearch.facet;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.common.bytes.BytesArray;
import org.elasticsearch.common.bytes.BytesReference;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.common.xcontent.XContentHelper;
import org.elasticsearch.index.query.QueryBuilders;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garlevel.elasticsearch.SampleDocuments;
import com.garlevel.elasticsearch.search.GetResults;
import com.garlevel.elasticsearch.search.SearchCriteria;

public class FacetTest {

	/**
	 * A file path, resolved against the working directory the tests run in.
	 */
	private static final String CONFIGURATION = "src/test/resources/facets.xml";

	@BeforeClass
	public static void indexDocuments() throws Exception {
		SampleDocuments.index("facets");
	}

	private static Map<String, Object> json(BytesReference bytes) {
		// Passing false gives an unordered map, so comparisons ignore key order; v2 is the map, v1
		// the content type.
		return XContentHelper.convertToMap(bytes, false).v2();
	}

	private static Map<String, Object> json(String text) {
		// Expected JSON is written with single quotes and turned into double quotes, so expected
		// values cannot hold an apostrophe.
		return json(new BytesArray(text.replace('\'', '"')));
	}

	private static SearchResponse search() throws Exception {
		SearchCriteria criteria = new SearchCriteria("localhost", "9300", "elasticsearch", new String[] { "facets" }, 0, 10);
		// An empty sort field and order leave the hits unsorted.
		return new GetResults().fetchResults(QueryBuilders.matchAllQuery(), criteria,
				new FacetBuilder().buildFacet("product", CONFIGURATION), "", "");
	}

	@Test
	public void buildFacetGivesTheSectionsAggregationsThatASearchRuns() throws Exception {
		Map<String, Object> built = json(new FacetBuilder().buildFacet("product", CONFIGURATION).bytes());
		assertEquals(new HashSet<String>(Arrays.asList("RecentlyAdded", "DataClass", "Category", "Price")), built.keySet());
		assertEquals(json("{'Color':{'terms':{'field':'color'}}}"), ((Map<?, ?>) built.get("Category")).get("aggs"));
		// Four ranges are built, yet the printed Price facet below lists only three.
		assertEquals(4, ((List<?>) ((Map<?, ?>) ((Map<?, ?>) built.get("Price")).get("range")).get("ranges")).size());
		assertEquals(built.keySet(), search().getAggregations().asMap().keySet());
		// The order type gets just two of the four sections.
		assertEquals(new HashSet<String>(Arrays.asList("RecentlyAdded", "DataClass")),
				json(new FacetBuilder().buildFacet("order", CONFIGURATION).bytes()).keySet());
	}

	@Test
	public void readConfigurationGivesAResourcesText() throws Exception {
		// The é and the trailing newline must come back unchanged, so the reading must keep line
		// ends and decode the non-ASCII character.
		assertEquals("café\n", new FacetBuilder().readConfiguration("/cafe.txt").toString());
	}

	@Test
	public void printFacetWritesTheAggregationsAsFacetJson() throws Exception {
		SearchResponse response = search();
		XContentBuilder builder = XContentFactory.jsonBuilder().startObject();
		// printFacet writes into an object that is already open and starts from the first
		// aggregation name; the caller closes the object afterwards.
		GetFacets.printFacet(response.getAggregations().asMap().keySet().iterator(), response.getAggregations(), 0, builder);
		Map<String, Object> facets = json(builder.endObject().bytes());

		// Created 1, 100, 400 and 1 days ago: two fall within a month, three within six months or
		// a year, and the one 400 days old in none.
		assertEquals(json("{'LastYear':3,'LastSixMonth':3,'LastMonth':2}"), facets.get("RecentlyAdded"));
		// Prices 5, 10, 15 and 25: 10 lands in 10 TO 20, so a range includes its lower bound.
		assertEquals(json("{'0 TO 10':1,'10 TO 20':2,'20 TO 30':1}"), facets.get("Price"));
		assertEquals(json("{'shirts':{'DocCount':2,'Color':{'red':1,'blue':1}},'hats':{'DocCount':1,'Color':{'red':1}},"
				+ "'guides':{'DocCount':1,'Color':{'white':1}}}"), facets.get("Category"));
		// Documents 1 and 2 are Invoices with amounts 100 and 200.
		assertEquals(json("{'DocCount':2,'DataFields':{'amount':{'DocCount':2,'Values':{'100':1,'200':1}}}}"),
				((Map<?, ?>) facets.get("DataClass")).get("Invoice"));
	}
}
