/*
 * Declares an empty public class in the query package, with no fields or methods.
 */
package com.garlevel.elasticsearch.query;

public class QueryService {

}
