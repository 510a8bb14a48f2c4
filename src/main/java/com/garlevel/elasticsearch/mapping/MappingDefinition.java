package com.garlevel.elasticsearch.mapping;

/**
 * @description The type Mapping definition.
 */
public class MappingDefinition {
}
