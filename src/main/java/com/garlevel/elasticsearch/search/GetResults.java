package com.garlevel.elasticsearch.search;

import com.garlevel.elasticsearch.client.ClientService;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

public class GetResults {

	/**
	 * This method interacts with the Client Service Class provided the user
	 * (server details, port and cluster name) and gets the TransportClient
	 * object and performs Search based on the given Query Builder object
	 * 
	 * @param query
	 * @param searchcriteria
	 * @param aggregations
	 * @param sortField
	 * @param order
	 * @return SearchResponse
	 * @throws Exception
	 */
	public SearchResponse fetchResults(QueryBuilder query,
			SearchCriteria searchcriteria,
			XContentBuilder aggregations,String sortField,String order)
					throws Exception {
		String ESServer = searchcriteria.getESServer();
		String ESPort = searchcriteria.getESPort();
		String ESClusterName = searchcriteria.getESClusterName();		
		
		Client client = ClientService.getTransportClient(ESServer, ESPort,
				ESClusterName);

		System.out.println("client is "+client+" "+ESServer+" "+ESPort+" "+ESClusterName);
		
		String[] index = searchcriteria.getIndexes();
		int size = searchcriteria.getSize();
		int from = searchcriteria.getFrom();
		SearchResponse response = null;
		
		// An empty sortField leaves hits in the default order. Otherwise any order other than
		// "asc", in any case, sorts descending. Neither argument may be null here.
		if(!sortField.equals("")){
		SortOrder sortOrder = null;
		
		
		if(order.equalsIgnoreCase("asc")){
			sortOrder=SortOrder.ASC;
		}else{
			sortOrder=SortOrder.DESC;
		}
		
		 // The two branches differ only in the sort clause. from and size page the hits: from 20
		 // with size 10 returns hits 21 to 30.
		 response = client.prepareSearch(index)
				.setAggregations(aggregations)
				.setSearchType(SearchType.QUERY_THEN_FETCH)
				.addSort(SortBuilders.fieldSort(sortField).order(sortOrder))
				.setQuery(query).setFrom(from).setSize(size)
				.setExplain(false).execute().actionGet();
		}else{
			 response = client.prepareSearch(index)
					.setAggregations(aggregations)
					.setSearchType(SearchType.QUERY_THEN_FETCH)
					.setQuery(query).setFrom(from).setSize(size)
					.setExplain(false).execute().actionGet();
		}
		
		

		return response;
	}
}
