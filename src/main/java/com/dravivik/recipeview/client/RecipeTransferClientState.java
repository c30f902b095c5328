/*
 * Holds transfer statuses by request id until they are read. accept overwrites any earlier status
 * for the same id. consume removes the status and returns it, or null when none is stored. clear
 * drops all statuses.
 */
package com.dravivik.recipeview.client;

import com.dravivik.recipeview.network.RecipeTransferResult;

import java.util.HashMap;
import java.util.Map;

public final class RecipeTransferClientState {
  private static final Map<Integer, RecipeTransferResult.Status> RESULTS = new HashMap<>();

  private RecipeTransferClientState() {
  }

  public static void accept(int requestId, RecipeTransferResult.Status status) {
    RESULTS.put(requestId, status);
  }

  static RecipeTransferResult.Status consume(int requestId) {
    return RESULTS.remove(requestId);
  }

  static void clear() {
    RESULTS.clear();
  }
}
