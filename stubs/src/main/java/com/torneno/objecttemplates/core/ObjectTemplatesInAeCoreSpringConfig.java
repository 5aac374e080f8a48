// Stand-in for the object templates' configuration: supplies the TemplateRecipeServiceAgent.
package com.torneno.objecttemplates.core;

import com.torneno.objecttemplates.core.recipe.TemplateRecipeServiceAgent;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ObjectTemplatesInAeCoreSpringConfig {
    @Bean
    public TemplateRecipeServiceAgent templateRecipeServiceAgent() {
        return new TemplateRecipeServiceAgent();
    }
}
