package com.valrinix.server.model;

/**
 * A crop growing in a field; crops are told apart by id.
 */
public class Crop extends NamedServletDataModel {
}
