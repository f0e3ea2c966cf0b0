package com.elnevex.android;

// Only the type of an unused field in Homepage
public class NavDrawerListAdapter {
}
