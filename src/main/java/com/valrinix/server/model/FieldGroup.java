package com.valrinix.server.model;

/**
 * A named group of a farm's fields.
 */
public class FieldGroup extends NamedServletDataModel {
}
