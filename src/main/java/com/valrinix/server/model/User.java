package com.valrinix.server.model;

/**
 * A farm's worker, whose hours the labor step records.
 */
public class User extends NamedServletDataModel {
}
