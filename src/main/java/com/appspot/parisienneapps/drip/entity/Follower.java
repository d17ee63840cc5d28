package com.appspot.parisienneapps.drip.entity;

/**
 * A user in a followers list; it has the same fields as User.
 */
public class Follower extends User {
}
