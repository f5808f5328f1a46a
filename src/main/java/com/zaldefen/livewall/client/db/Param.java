/*
 * Name and value pair for an equality filter; the static helpers turn a list of them into an SQL
 * where clause joined with "and" and the matching string arguments in the same order.
 */
package com.zaldefen.livewall.client.db;

import java.util.LinkedList;
import java.util.List;

public class Param {
    private String name;
    private Object value;

    public Param(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public static String getSelect(Param ... params) {
        StringBuilder query = new StringBuilder();
        for (Param p : params) {
            // The separator goes before every term except the first, so one Param gives just "name
            // = ?".
            if (query.length() > 0)
                query.append(" and ");
            query.append(p.getName() + " = ?");
        }
        return query.toString();
    }

    public static String[] getArguments(Param ... params) {
        List<String> values = new LinkedList<String>();
        for (Param p: params) {
            values.add(toSelectionArg(p.getValue()));
        }
        return values.toArray(new String[values.size()]);
    }

    static String toSelectionArg(Object o) {
          // Booleans become 1 or 0 and enums their ordinal, e.g. true gives "1" and an enum's
          // third constant gives "2"; null stays null.
          if (Boolean.class.isInstance(o)) {
              o = Boolean.TRUE.equals(o) ? 1 : 0;
          } else if (Enum.class.isInstance(o)) {
              o = ((Enum<?>) o).ordinal();
          }
          return (o == null) ? null : String.valueOf(o);
      }
}
