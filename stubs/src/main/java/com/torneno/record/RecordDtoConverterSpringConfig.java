// Stand-in for the host platform's record converter configuration; this module builds its converter itself, so it supplies nothing.
package com.torneno.record;

import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordDtoConverterSpringConfig {
}
