/*
 * Holds an index name and a document type, both set once in the constructor and only read
 * afterwards.
 */
package com.garlevel.elasticsearch.config;

public class ElasticSearchIndexConfig {
	
	private String indexName;
	private String documentType;
	
	public ElasticSearchIndexConfig(String indexName, String documentType){
		this.indexName = indexName;
		this.documentType = documentType;
	}
	public String getIndexName(){
		return indexName;
	}
	
	public String getDocumentType(){
		return documentType;
	}

}
