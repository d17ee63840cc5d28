package com.appspot.parisienneapps.drip.entity;

/**
 * A user in a following list; it has the same fields as User.
 */
public class Followee extends User {
}
