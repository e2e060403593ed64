/*
 * A SpecializedScenario with an added scenario id. The copying constructor takes the events and
 * parameters from an existing SpecializedScenario through its getters but not an id, so scenarioId
 * stays null until setScenarioId is called. toString prints the inherited fields together with the
 * id.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.user.model.SpecializedScenario;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.io.Serializable;

@Keep
public class Scenario extends SpecializedScenario implements Serializable {

    private static final long serialVersionUID = 1562224771526411388L;

    private Long scenarioId;


    public Scenario() {}

    public Scenario(SpecializedScenario specializedScenario) {
        events = specializedScenario.getEvents();
        parameters = specializedScenario.getParameters();
    }


    public void setScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    @Override
    public String toString() {
        return "Scenario{" +
                "parameters=" + parameters +
                ", events=" + events +
                ", scenarioId=" + scenarioId +
                '}';
    }
}
