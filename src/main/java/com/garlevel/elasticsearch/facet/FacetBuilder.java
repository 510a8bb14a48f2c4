/*
 * Builds a JSON aggregation request from an XML configuration file. buildFacet writes a fixed
 * RecentlyAdded date range and adds the GlobalIndex and DataClass nested facets when their flags
 * hold Y. It then passes each element under the element named after the requested type to execute,
 * which recurses so that XML nesting becomes nested aggs objects. Every method writes into one
 * shared XContentBuilder, and each call leaves its own objects closed.
 */
package com.garlevel.elasticsearch.facet;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.elasticsearch.common.xcontent.ToXContent;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.nested.NestedBuilder;
import org.elasticsearch.search.aggregations.bucket.terms.TermsBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FacetBuilder {

	/**
	 * Writes e as an object named after its tag, holding an aggregation of the kind in its type
	 * attribute over the field in its on attribute; i is an indent that grows by 3 per level and
	 * only sets how many spaces are printed to standard output.
	 */
	public XContentBuilder execute(Node e, int i, XContentBuilder builder) throws IOException {
	
		Element em = null;
		if(e.getNodeType() == Node.ELEMENT_NODE){
			em=(Element)e;
		}
		String type = em.getAttribute("type");
		// Any child node, whitespace text included, takes this branch, so an element holding only
		// whitespace still gets an empty aggs object.
		if(e.hasChildNodes()){
			NodeList nl = e.getChildNodes();

			int length = nl.getLength();
			if(type.equalsIgnoreCase("range")){
				int itr = 0, to = 0, from = 0;
				// A missing or non-numeric size attribute throws NumberFormatException out of the
				// whole build.
				int size = Integer.parseInt(em.getAttribute("size"));
				// A range facet gets four consecutive buckets of width size, starting at 0. For
				// size=10 they are 0-10, 10-20, 20-30 and 30-40. "aggs" is left open for the child
				// elements, as in the other branch.
				builder.startObject(e.getNodeName()).startObject("range").field("field",em.getAttribute("on")).startArray("ranges");
				to +=size;
				while(itr<4){
					builder.startObject().field("from", from).field("to", to).endObject();
					from = to;
					to += size;
					itr++;
				}
				builder.endArray().endObject().startObject("aggs");

			}else{
				// Other types become {type: {field: on}}, closed before aggs opens so the children
				// sit beside the aggregation, not inside it.
				builder.startObject(e.getNodeName()).startObject(type).field("field", em.getAttribute("on")).endObject().startObject("aggs");

			}

			// Only element children recurse, but the indent spaces are printed for every child
			// node.
			for(int k = 0; k < length; k++){
				for (int j = 0; j < i; j++)
					System.out.print(" ");
				if (nl.item(k).getNodeType() == Node.ELEMENT_NODE) {
					e = nl.item(k);

					execute(e, i + 3,builder);
				}
			}
			builder.endObject();
		}else{
			// Leaf elements get the same aggregation body without an aggs object.
			if(type.equalsIgnoreCase("range")){
				int itr = 0, to = 0, from = 0;
				int size = Integer.parseInt(em.getAttribute("size"));
				builder.startObject(e.getNodeName()).startObject("range").field("field",em.getAttribute("on")).startArray("ranges");
				to +=size;
				while(itr<4){
					builder.startObject().field("from", from).field("to", to).endObject();
					from = to;
					to += size;
					itr++;
				}
				builder.endArray().endObject();

			}else{
				builder.startObject(e.getNodeName()).startObject(type).field("field", em.getAttribute("on")).endObject();
			}
			
		}
		builder.endObject();
		return builder;
	}

	public StringBuffer readConfiguration(String filename) throws IOException{
		int ch;
		StringBuffer strContent = new StringBuffer("");
		// filename is looked up on the classpath relative to this class, and read as UTF-8 text.
		Reader file = new InputStreamReader(getClass().getResourceAsStream(filename), StandardCharsets.UTF_8);

		while( (ch = file.read()) != -1)
			strContent.append((char)ch);
		file.close();

		return strContent;
	}

	/**
	 * Returns the request body for vtype, or null when the root element has no child nodes;
	 * xmlPath is a filesystem path, unlike the classpath lookup in readConfiguration.
	 */
	public XContentBuilder buildFacet(String vtype, String xmlPath) throws Exception{

		InputStream fis = new FileInputStream(xmlPath);

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// the configuration file must not pull in external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc;
		try {
			doc = db.parse(fis);
		} finally {
			fis.close();
		}

		Node objects1 = doc.getDocumentElement();
		NodeList nl = objects1.getChildNodes();
		Node objects = null;
		int n = nl.getLength();
		int m=0;
		/**
		* Static Facet
		*/
		NestedBuilder globalIndex = AggregationBuilders.nested("GlobalIndex").path("globalindex.PickableFields")
				.subAggregation(
						AggregationBuilders.terms("GlobalIndex").field("globalindex.PickableFields.key")
						.subAggregation(
								AggregationBuilders.terms("Values").field("globalindex.PickableFields.value")
								)
						);

		// The second nested level is named DataFields, the name GetFacets.DeepFacets looks up to
		// recurse through this shape.
		NestedBuilder dataClass = AggregationBuilders.nested("DataClass").path("dataclass")
				.subAggregation(
						AggregationBuilders.terms("DataClass").field("dataclass.dataclassname")
						.subAggregation(
								AggregationBuilders.nested("DataFields").path("dataclass.PickableFields")
								.subAggregation(
										AggregationBuilders.terms("DataFields").field("dataclass.PickableFields.key")
										.subAggregation(
												AggregationBuilders.terms("Values").field("dataclass.PickableFields.value")

												)
										)
								)
						);
		// A flag needs text content exactly Y, case-sensitive, while element names match
		// case-insensitively; a repeated flag element keeps its last value.
		String globalIndexFlag = null;
		String dataClassFlag = null;
		if(n>0) {
			for(;m<n;m++){
				if(nl.item(m).getNodeName().equalsIgnoreCase("GlobalIndexFacet")){
					globalIndexFlag = nl.item(m).getTextContent();
				}
				if(nl.item(m).getNodeName().equalsIgnoreCase("DataClassFacet")){
					dataClassFlag = nl.item(m).getTextContent();
				}
			}
			// locate the facet definition for the requested type; without one, only the static
			// facets are built
			for(m=0;(m < n)&&(!nl.item(m).getNodeName().equalsIgnoreCase(vtype));m++);
			// With no matching element an empty one stands in, so the loop below adds nothing and
			// only the static facets remain.
			objects = m < n ? nl.item(m) : doc.createElement(vtype);
			XContentBuilder builder = XContentFactory.jsonBuilder().startObject();
			// now-1M/M runs from the start of last month; this date format is the one
			// GetFacets.RangeFacets parses to tell date buckets from numeric ones.
			builder.startObject("RecentlyAdded").startObject("range").field("field","createddate").field("format","yyyy-MM-dd HH:mm:ss.SSS").startArray("ranges")
					.startObject().field("from", "now-1M/M").field("to", "now").endObject()
					.startObject().field("from", "now-6M/M").field("to", "now").endObject()
					.startObject().field("from", "now-12M/M").field("to", "now").endObject()
					.endArray().endObject().endObject();

					// toXContent writes each prebuilt aggregation as a named field of the open
					// top-level object.
					if ("Y".equals(dataClassFlag))
						dataClass.toXContent(builder, ToXContent.EMPTY_PARAMS);
					if ("Y".equals(globalIndexFlag))
						globalIndex.toXContent(builder, ToXContent.EMPTY_PARAMS);

					NodeList ex = objects.getChildNodes();
					int exl = ex.getLength();
					// Only Element children reach execute, which casts its node to Element.
					for (int itr = 0; itr<exl; itr++){
					if(ex.item(itr) instanceof Element)
						{
						builder = execute(ex.item(itr), 3,builder);
						}
					}
			builder.endObject();

			return builder;
		}else {
			return null;
		}

	}
}
