/*
 * Mutable, serializable holder for the favorite status, shared by reference.
 */
package com.solmetec.mkz.business.read;

import java.io.Serializable;

public class FavoriteState implements Serializable {
    public int status;
}
