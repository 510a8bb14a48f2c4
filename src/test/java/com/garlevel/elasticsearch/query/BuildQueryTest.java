/*
 * Checks the queries BuildQuery makes by running them against the sample documents and comparing
 * the ids found.
 */
package com.garlevel.elasticsearch.query;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.index.query.QueryBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garlevel.elasticsearch.SampleDocuments;
import com.garlevel.elasticsearch.search.GetResults;
import com.garlevel.elasticsearch.search.SearchCriteria;

public class BuildQueryTest {

	private final BuildQuery buildQuery = new BuildQuery();

	@BeforeClass
	public static void indexDocuments() throws Exception {
		SampleDocuments.index("queries");
	}

	private static Set<String> found(QueryBuilder query) throws Exception {
		SearchCriteria criteria = new SearchCriteria("localhost", "9300", "elasticsearch", new String[] { "queries" }, 0, 10);
		// An empty aggregations object asks for no facets, and the ids go into a set so that hit
		// order does not matter.
		return new HashSet<String>(SampleDocuments.ids(new GetResults().fetchResults(query, criteria,
				XContentFactory.jsonBuilder().startObject().endObject(), "", "")));
	}

	private static Set<String> setOf(String... ids) {
		return new HashSet<String>(Arrays.asList(ids));
	}

	@Test
	public void queryParserGivesRangeAndTypedQueryStringQueries() throws Exception {
		// Documents 3 (price 10) and 1 (price 15) match, so both range ends are included; a null
		// type searches every document.
		assertEquals(setOf("1", "3"), found(buildQuery.QueryParser("price 10..15", "", null)));
		// Document 4 also has shirt in its name but is an article, so the product type leaves it
		// out.
		assertEquals(setOf("1", "2"), found(buildQuery.QueryParser("shirt", "", "product")));
		assertEquals(setOf("1", "2", "4"), found(buildQuery.QueryParser("shirt", "", null)));
		// Limited to the name field, red finds only the red shirt; the red hat has red only in its
		// color.
		assertEquals(setOf("1"), found(buildQuery.QueryParser("red", "name", "product")));
	}

	@Test
	public void facetQueryKeepsDocumentsHoldingAPickOfEachGroup() throws Exception {
		QueryBuilder all = buildQuery.QueryParser("*", "", null);
		// Both picks must hold: document 3 is an Order and document 2 has amount 200, so only
		// document 1 remains.
		assertEquals(setOf("1"), found(buildQuery.facetQuery(new String[] { "Invoice.amount.100" },
				new String[] { "region.North" }, all)));
		// Picks in the same group are alternatives and the groups must both hold. Documents 1 and
		// 3 match; document 4 is in East, but Note was not picked.
		assertEquals(setOf("1", "3"), found(buildQuery.facetQuery(new String[] { "Invoice.amount.100", "Order.amount.100" },
				new String[] { "region.North", "region.East" }, all)));
		// A value that itself holds a dot, 30.5, still matches document 4.
		assertEquals(setOf("4"), found(buildQuery.facetQuery(new String[] { "Note.amount.30.5" }, new String[] { "region.East" }, all)));
	}
}
