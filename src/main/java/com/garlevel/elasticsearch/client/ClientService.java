package com.garlevel.elasticsearch.client;

import java.net.InetSocketAddress;

import org.elasticsearch.client.Client;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeBuilder;

public class ClientService {

	/**
	 * Set only by createClient; closeNode closes this node.
	 */
	private static Node node = null;
	/**
	 * One cached client shared by getClient and both getTransportClient overloads. Whichever
	 * getter runs first decides the client type, and later calls ignore their arguments.
	 */
	private static Client elasticClient = null;

	ClientService(){
		
	}
	/**
	 * Creates the client
	 * 
	 * @return client
	 */
	public static Client createClient(){
		// Starts an embedded node with path.home set to the filesystem root. Each call closes the
		// stored node and starts a new one in its place.
		closeNode();
		node = NodeBuilder.nodeBuilder().settings(ImmutableSettings.settingsBuilder().put("path.home", "/")).node();
		return node.client();
	}

	/**
	 * Fetches client object
	 * 
	 * @return client
	 */
	public static Client getClient(){
		if(elasticClient == null){
			elasticClient = createClient();
		}
		return elasticClient;
	}

	/**
	 * Creates transport client
	 * 
	 * @return client
	 */
	public static Client createTransportClient(String ESServer, String port, String clusterName){
		Settings settings = ImmutableSettings.settingsBuilder()
				.put("cluster.name", clusterName).build();
		// port must be a decimal number, or parseInt throws NumberFormatException.
		@SuppressWarnings("resource")
		Client client = new TransportClient(settings)
				.addTransportAddress(new InetSocketTransportAddress(new InetSocketAddress(ESServer, Integer.parseInt(port))));       	
		return client;
	}

	/**
	 * Fetches transport client
	 * 
	 * @return client
	 */
	public static Client getTransportClient(String ESServer, String port, String clusterName){
		if(elasticClient == null){
			elasticClient = createTransportClient(ESServer, port, clusterName);
		}
		return elasticClient;
	}

	/**
	 * creates transport client here local machine ip address and port is default
	 * 
	 * @return client
	 */
	public static Client createTransportClient(){
		@SuppressWarnings("resource")
		Client client = new TransportClient()
				.addTransportAddress(new InetSocketTransportAddress(new InetSocketAddress("127.0.0.1", 9300)));
		return client;
	}

	/**
	 * fetches transport client 
	 * Here local machine ip address and port are default
	 * 
	 * @return client
	 */
	public static Client getTransportClient(){
		if(elasticClient == null){
			elasticClient = createTransportClient();
		}
		return elasticClient;
	}

	/**
	 * closes node
	 */
	public static void closeNode(){		
		// Only the node started by createClient is closed; transport clients stay open. A cached
		// node client goes with it, so the next getClient starts a new node.
		if(node != null && !node.isClosed()){
			if(elasticClient == node.client()){
				elasticClient = null;
			}
			node.close();
		}
	}
}
