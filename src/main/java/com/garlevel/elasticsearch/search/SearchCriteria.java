/*
 * Carries where to search and which page of hits to return, from the caller to
 * GetResults.fetchResults, which reads the values back through the getters.
 */
package com.garlevel.elasticsearch.search;

/**
 * Server, port, cluster name, indexes and paging of one search, fixed at construction with no
 * setters.
 */
public class SearchCriteria {

	private String ESServer;
	private String ESPort;
	private String ESClusterName;
	private String[] indexes;
	/**
	 * Hits skipped before the page starts; GetResultsTest with from 1 and size 2 gets the second
	 * and third hits by price.
	 */
	private int from;
	private int size;

	public SearchCriteria(String ESServer, String ESPort, String ESClusterName, String[] indexes, int from, int size){
		this.ESServer = ESServer;
		this.ESPort = ESPort;
		this.ESClusterName = ESClusterName;
		// The caller's array is kept, not copied, so later changes to it show through getIndexes.
		this.indexes = indexes;
		this.from = from;
		this.size = size;
	}

	public String getESServer(){
		return ESServer;
	}

	public String getESPort(){
		return ESPort;
	}

	public String getESClusterName(){
		return ESClusterName;
	}

	public String[] getIndexes(){
		return indexes;
	}

	public int getFrom(){
		return from;
	}

	public int getSize(){
		return size;
	}

}
