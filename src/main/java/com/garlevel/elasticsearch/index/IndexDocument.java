package com.garlevel.elasticsearch.index;

import com.garlevel.elasticsearch.client.ClientService;
import com.garlevel.elasticsearch.config.ElasticSearchIndexConfig;
import com.garlevel.elasticsearch.facet.FacetBuilder;

import java.io.IOException;

import org.elasticsearch.action.admin.indices.create.CreateIndexRequest;
import org.elasticsearch.action.admin.indices.create.CreateIndexResponse;
import org.elasticsearch.action.admin.indices.exists.indices.IndicesExistsResponse;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.client.Client;

/**
 * Makes sure the configured index exists, then stores the document under the configured type and
 * id, blocking until each call returns.
 */
public class IndexDocument {

	/**
	 * Indexes the given document under the given id, creating the index
	 * first if it does not exist yet.
	 */
	public IndexResponse indexDoc(String document,
			ElasticSearchIndexConfig config, String docid)
					throws IOException {

		String index = config.getIndexName();
		String type = config.getDocumentType();

		ClientService.getClient();
		Client client = ClientService.getTransportClient();

		// Checking for the existence of index
		IndicesExistsResponse response = client.admin().indices()
				.prepareExists(new String[] { index }).execute().actionGet();

		// The index is created only when the exists check reports it absent, with the mapping
		// that the facets and facet filters need for the configured type. The document is
		// indexed in both cases.
		if (!response.isExists()) {

			CreateIndexRequest request = new CreateIndexRequest(index).mapping(type,
					new FacetBuilder().readConfiguration("/com/garlevel/elasticsearch/mapping/mapping.json").toString());

			// Creating an index with the name specified
			CreateIndexResponse createresponse = client.admin().indices()
					.create(request).actionGet();

			// Checking for the creation of the index
			if (!createresponse.isAcknowledged()) {
				System.out.println("index created "
						+ createresponse.isAcknowledged());
			}
		}

		// A null docid asks the cluster to generate an id.
		IndexResponse indexresponse = client.prepareIndex(index, type, docid)
				.setSource(document).execute().actionGet();

		return indexresponse;

	}

}
