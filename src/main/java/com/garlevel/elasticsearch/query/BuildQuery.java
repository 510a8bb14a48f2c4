package com.garlevel.elasticsearch.query;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.FilterBuilder;
import org.elasticsearch.index.query.FilterBuilders;
import org.elasticsearch.index.query.OrFilterBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.QueryStringQueryBuilder;
import org.elasticsearch.index.query.RangeQueryBuilder;

public class BuildQuery {

	public static String text = null;
	public static String[] fieldarray = new String[100];

	/**
	 * This is a query parser method which takes query string as mandatory, the
	 * type can be null or empty and based criteria the query builder is
	 * decided by the QueryBuilder object i.e. range query or query String query
	 * 
	 * @param query
	 * @param fields
	 * @param type
	 * @return
	 */
	public QueryBuilder QueryParser(String query, String fields, String type) {

		// A query containing ".." becomes an inclusive range query. Anything else becomes a
		// query-string query.
		if (query.contains("..")) {
			String[] textor = query.split("\\.\\.", 2);

			// The last whitespace token before ".." is the lower bound, and the tokens before it,
			// joined by single spaces, name the field. For "price 10..20", the field is "price",
			// from is 10 and to is 20.
			String[] querysplit = textor[0].split("\\s+");
			int length = querysplit.length;
			StringBuilder t = new StringBuilder();
			for (int i = 0; i < querysplit.length - 1; i++) {
				t.append(querysplit[i] + " ");
			}

			String field = t.toString().trim();
			text = field;

			if (fields.length() != 0) {
				fieldarray = fields.split(",");
			}

			RangeQueryBuilder rangequery = QueryBuilders.rangeQuery(field)
					.includeLower(true).includeUpper(true);
			try {
				// Bounds that parse as int are sent as numbers. Dates, decimals and values beyond
				// int range fall back to strings.
				int from = Integer.parseInt(querysplit[length - 1]);
				rangequery.from(from);
			} catch (NumberFormatException e) {
				rangequery.from(querysplit[length - 1]);
			}

			try {
				// The upper bound is all text after the first "..", so "a 1..2..3" gives the
				// string "2..3".
				int to = Integer.parseInt(textor[1]);
				rangequery.to(to);
			} catch (NumberFormatException e) {
				rangequery.to(textor[1]);
			}

			return rangequery;
		}

		else {
			text = query;
			// With no type, "*" makes the second clause match any objecttype.
			if (type == null || type.length() < 1) {
				type = "*";
			}
			QueryStringQueryBuilder querystringquery = QueryBuilders
					.queryStringQuery(query);
			BoolQueryBuilder boolquery = QueryBuilders.boolQuery()
					.must(querystringquery)
					.must(QueryBuilders.queryStringQuery("objecttype:" + type));
			// Fields are added after the builder is placed in the bool query. This takes effect
			// because the bool query holds the same object. With no fields, _all is searched.
			if (fields.length() != 0) {
				String[] fieldnames = fields.split(",");
				for (String fieldname : fieldnames) {
					querystringquery.field(fieldname);

				}
				return boolquery;
			} else {
				querystringquery.field("_all");
				return boolquery;
			}
		}
	}

	/**
	 * Wraps the query in a filter that ORs the given dataclass facets, ORs the
	 * given global index facets, and ANDs both groups together.
	 */
	public QueryBuilder facetQuery(String[] dataclassfields,
			String[] gindexfields, QueryBuilder query) {

		FilterBuilder filterbuilder = null;

		FilterBuilder filterbuilderand = null;

		FilterBuilder filterbuilderandor = null;

		FilterBuilder[] filterbuilderor = new FilterBuilder[dataclassfields.length];

		int i = 0;
		int j = 0;
		int filterindex = 0;

		FilterBuilder[] filterbuilderandgroup = new FilterBuilder[2];

		// Each dataclass facet is a dotted path whose segments match, in order, the dataclass
		// name, a pickable key and its value, and all of them must hold. For "Invoice.amount.100":
		// name Invoice, key amount, value 100. The value keeps any further dots, as in 10.5.
		for (String eachdataclassfield : dataclassfields) {

			String[] filterslip = eachdataclassfield.split("\\.", 3);

			String[] nontermblocks = { "dataclass", "dataclass.PickableFields",
					"dataclass.PickableFields" };

			String[] querystringfeild = { "dataclass.dataclassname",
					"dataclass.PickableFields.key",
					"dataclass.PickableFields.value" };

			FilterBuilder[] nestedfields;
			nestedfields = new FilterBuilder[filterslip.length];

			int lengther = filterslip.length;
			i = 0;
			j = 0;

			if (lengther > 0) {
				for (String querystring : filterslip) {
					QueryBuilder querypart = QueryBuilders.termQuery(
							querystringfeild[i], querystring);
					FilterBuilder dataclass = FilterBuilders
							.nestedFilter(nontermblocks[i], querypart);
					nestedfields[j++] = dataclass;
					i++;
				}
				filterbuilder = FilterBuilders.andFilter(nestedfields);

			}
			filterbuilderor[filterindex++] = filterbuilder;
		}

		filterbuilderandor = FilterBuilders.orFilter(filterbuilderor);

		filterindex = 0;

		filterbuilderor = new FilterBuilder[gindexfields.length];

		OrFilterBuilder andgroup = null;

		// Global index facets are "key.value" pairs, both matched inside
		// globalindex.PickableFields. The value keeps any further dots.
		for (String eachindexfield : gindexfields) {

			String[] filterslip = eachindexfield.split("\\.", 2);
			String[] querystringfeild = { "globalindex.PickableFields.key",
					"globalindex.PickableFields.value" };

			int lengther = filterslip.length;
			i = 0;
			j = 0;
			FilterBuilder[] nestedfields = new FilterBuilder[lengther];

			if (lengther > 0) {
				for (String querystring : filterslip) {
					QueryBuilder querypart = QueryBuilders.termQuery(
							querystringfeild[i++], querystring);
					FilterBuilder globalindex = FilterBuilders
							.nestedFilter("globalindex.PickableFields",
									querypart);
					nestedfields[j++] = globalindex;
				}
				filterbuilder = FilterBuilders.andFilter(nestedfields);

			}
			filterbuilderor[filterindex++] = filterbuilder;
		}

		andgroup = FilterBuilders.orFilter(filterbuilderor);

		// A hit must match at least one dataclass facet and at least one global index facet.
		filterbuilderandgroup[0] = filterbuilderandor;
		filterbuilderandgroup[1] = andgroup;

		filterbuilderand = FilterBuilders.andFilter(filterbuilderandgroup);

		query = QueryBuilders.filteredQuery(query, filterbuilderand);

		return query;
	}

}
