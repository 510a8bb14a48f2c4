package com.garlevel.elasticsearch.example;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.SearchHit;

import com.garlevel.elasticsearch.SampleDocuments;
import com.garlevel.elasticsearch.client.ClientService;
import com.garlevel.elasticsearch.facet.FacetBuilder;
import com.garlevel.elasticsearch.facet.GetFacets;
import com.garlevel.elasticsearch.query.BuildQuery;
import com.garlevel.elasticsearch.search.GetResults;
import com.garlevel.elasticsearch.search.SearchCriteria;

/**
 * A calling back end's part: indexes the sample documents, searches the products for the text in
 * args[0], narrowed by the data class picks in args[1] and the global index picks in args[2]
 * (comma-separated, both or neither), and prints the hits by price and the facet JSON.
 */
public class SearchExample {

	public static void main(String[] args) throws Exception {
		SampleDocuments.index("catalog");
		XContentBuilder aggregations = new FacetBuilder().buildFacet("product", "src/test/resources/facets.xml");

		BuildQuery buildQuery = new BuildQuery();
		QueryBuilder query = buildQuery.QueryParser(args[0], "", "product");
		if (args.length > 2) {
			query = buildQuery.facetQuery(args[1].split(","), args[2].split(","), query);
		}
		SearchCriteria criteria = new SearchCriteria("localhost", "9300", "elasticsearch", new String[] { "catalog" }, 0, 10);
		SearchResponse response = new GetResults().fetchResults(query, criteria, aggregations, "price", "asc");

		System.out.println(response.getHits().getTotalHits() + " hits for \"" + args[0] + "\"");
		for (SearchHit hit : response.getHits()) {
			System.out.println(hit.getId() + " " + hit.getSourceAsString());
		}
		XContentBuilder facets = XContentFactory.jsonBuilder().prettyPrint().startObject();
		GetFacets.printFacet(response.getAggregations().asMap().keySet().iterator(), response.getAggregations(), 0, facets);
		System.out.println(facets.endObject().string());
		ClientService.closeNode();
	}
}
