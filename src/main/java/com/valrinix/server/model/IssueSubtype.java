package com.valrinix.server.model;

/**
 * One issue of an issue category.
 */
public class IssueSubtype extends NamedServletDataModel {
}
