// Stand-in for the host platform's data type service; this module only hands it to the configuration converter.
package com.torneno.suiteapi.type;

public class TypeService {
}
