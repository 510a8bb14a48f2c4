/*
 * Checks paging and sorting in GetResults by fetching pages of at most two hits from the four
 * sample documents.
 */
package com.garlevel.elasticsearch.search;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.index.query.QueryBuilders;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garlevel.elasticsearch.SampleDocuments;

public class GetResultsTest {

	@BeforeClass
	public static void indexDocuments() throws Exception {
		SampleDocuments.index("results");
	}

	private static SearchResponse fetch(int from, String sortField, String order) throws Exception {
		// Every page holds at most two hits; from says how many are skipped.
		SearchCriteria criteria = new SearchCriteria("localhost", "9300", "elasticsearch", new String[] { "results" }, from, 2);
		return new GetResults().fetchResults(QueryBuilders.matchAllQuery(), criteria,
				XContentFactory.jsonBuilder().startObject().endObject(), sortField, order);
	}

	@Test
	public void fetchResultsPagesAndSortsTheHits() throws Exception {
		// prices: 4 -> 5, 3 -> 10, 1 -> 15, 2 -> 25
		assertEquals(Arrays.asList("3", "1"), SampleDocuments.ids(fetch(1, "price", "ASC")));
		// Descending order is 2, 1, 3, 4, so skipping one hit gives 1 and 3. That is the reverse
		// of the ascending page above, which also shows the order is read in any letter case.
		assertEquals(Arrays.asList("1", "3"), SampleDocuments.ids(fetch(1, "price", "desc")));
		// Skipping two of the four hits leaves exactly two to return.
		SearchResponse unsorted = fetch(2, "", "asc");
		// The total counts every match, not only the hits on this page.
		assertEquals(4, unsorted.getHits().getTotalHits());
		assertEquals(2, unsorted.getHits().getHits().length);
	}
}
