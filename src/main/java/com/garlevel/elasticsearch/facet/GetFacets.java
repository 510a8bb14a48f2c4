/*
 * Turns the aggregations of a search response into a JSON summary written into one
 * XContentBuilder. printFacet chooses a writer by each aggregation's runtime class: nested ones go
 * to DeepFacets, ranges to RangeFacets, and all others are read as terms. DeepFacets and
 * printFacet call each other to follow the nested levels built by FacetBuilder. A
 * ClassCastException in one aggregation is printed and only that aggregation is skipped.
 */
package com.garlevel.elasticsearch.facet;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.nested.Nested;
import org.elasticsearch.search.aggregations.bucket.range.Range;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;

public class GetFacets {

	/**
	 * i is only passed on, raised by 3 per level; it shapes no output.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public static XContentBuilder printFacet(Iterator<String> ab, Aggregations internal, int i, XContentBuilder builder) throws IOException{

		while(ab.hasNext()){
			String field = ab.next();
			try{
				// Get the class Simple Name of the respective aggregation  
				String aggregationType = internal.get(field).getClass().getSimpleName();
				if(aggregationType.equalsIgnoreCase("internalnested")){
					Nested nagg = (Nested) internal.get(field);
					DeepFacets(nagg,builder);

				}else if(aggregationType.equalsIgnoreCase("InternalRange")||aggregationType.equalsIgnoreCase("range")){
					Range rng = (Range)internal.get(field);
					RangeFacets(rng,builder,field);
				}else{
					// A failing cast lands in the catch below and the loop moves on to the next
					// name.
					Terms terms = (Terms)internal.get(field);
					if(terms.getBuckets()!=null){
						builder.startObject(field);
						Collection<Terms.Bucket> buckets = terms.getBuckets();
						for(Terms.Bucket ibucket : buckets){
							String key = ibucket.getKey();
							Aggregations internalAgg = ibucket.getAggregations();
							Map<String, Aggregation> aggMap = internalAgg.getAsMap();		
							Iterator<String> abr = aggMap.keySet().iterator();
							// A bucket without sub-aggregations becomes key: count. Otherwise it becomes
							// an object named after its key, its sub-aggregations written recursively
							// beside its DocCount.
							if(aggMap.isEmpty()){
								builder.field(key, ibucket.getDocCount());
							}else{
								builder.startObject(key).field("DocCount", ibucket.getDocCount());
								printFacet(abr, internalAgg, i+3, builder);
								builder.endObject();
							}
						}
						builder.endObject();
					}
				}
			}catch (ClassCastException cce) {
				cce.printStackTrace();
			}
		}
		return builder;
	}
	/**
	 * Writes an object named name with one field per bucket that has documents; empty buckets are
	 * left out.
	 */
	public static XContentBuilder RangeFacets(Range agg,XContentBuilder builder,String name) throws IOException{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String to = null;
		// Date buckets take these labels in the order they are met, one per non-empty date bucket.
		String[] period={"LastYear","LastSixMonth","LastMonth"};
		int mi=0;

		String key = null;

		builder.startObject(name);
		for (Range.Bucket entry : agg.getBuckets()) {

			long docCount=entry.getDocCount();
			if(docCount>0) {
				key = entry.getKey();
				to = entry.getToAsString();
				try{
					// A numeric bound such as 10.0 fails to parse here and goes to the numeric
					// branch.
					format.parse(to);
					builder.field(period[mi], docCount);
					mi++;
				} catch (ParseException e) {
					// A key such as 10.0-20.0 rounds to 10 and 20, giving the field 10 TO 20.
					String[] fromTo = key.split("-"); 
					int fromInt=Math.round(Float.parseFloat(fromTo[0]));
					int toInt=Math.round(Float.parseFloat(fromTo[1]));			
					key = String.valueOf(fromInt) + " TO " + String.valueOf(toInt);
					builder.field(key, docCount);
				}
			}
		}
		builder.endObject();
		return builder;

	}
	@SuppressWarnings({ "deprecation", "unchecked" })
	public static XContentBuilder DeepFacets(Nested agg,XContentBuilder builder) throws IOException{
		Aggregations trm = agg.getAggregations();
		Map<String,Aggregation> m = trm.asMap();
		Set<String> mset = m.keySet();
		Iterator<String> it = mset.iterator();
		while(it.hasNext()){
			Terms data = null;
			String field = it.next();
			try{
				data = (Terms)trm.get(field);
			}catch(Exception me){
				me.printStackTrace();
			}
			builder.startObject(field);
			Collection<Terms.Bucket> buki = data.getBuckets();
			for(Terms.Bucket bucketi : buki){
				builder.startObject(bucketi.getKey()).field("DocCount",bucketi.getDocCount());
				Aggregations internalAgg = bucketi.getAggregations();
				try{
					// A DataFields nested aggregation recurses one level down; otherwise the
					// bucket's sub-aggregations go through printFacet, or with none the key and
					// count are repeated inside the bucket object.
					Nested internal = (Nested)internalAgg.get("DataFields");
					if(internal!=null){
						DeepFacets(internal,builder);
						builder.endObject();
					}else{
						Map<String, Aggregation> aggMap = internalAgg.getAsMap();	

						Iterator<String> abr = aggMap.keySet().iterator();			
						if(aggMap.isEmpty()){
							builder.field(bucketi.getKey(), bucketi.getDocCount());
							builder.endObject();
						}else{
							printFacet(abr, internalAgg, 3, builder);	
							builder.endObject();
						}
					}
				}catch (ClassCastException cce) {
					cce.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
			builder.endObject();
		}
		return builder;
	}
}
