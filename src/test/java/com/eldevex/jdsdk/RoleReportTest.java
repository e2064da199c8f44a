/*
 * Checks that each of the four role calls reaches the backend once for the account signed in
 * through the JD screen, carrying the expected name or level.
 */
package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.stream.Collectors;

public class RoleReportTest extends SdkTestBase {

    @Test
    public void roleEventsReachTheBackendForTheLoggedInAccount() throws Exception {
        assertEquals("success", jdLogin("roleplayer1").getString("message"));
        JDSDK.CreateRoleReport("p1", "s1", "Server one", "Hero");
        JDSDK.LoginReport("p1", "s1");
        JDSDK.UpGradeReport("p1", "s1", "10");
        JDSDK.ChangePlayerName("p1", "s1", "Hero2");
        waitFor(() -> backend.roles.size() == 4);
        // Sorting makes the check independent of arrival order; login has neither field, so it
        // shows null.
        assertEquals(Arrays.asList("create Hero", "levelup 10", "login null", "rename Hero2"), backend.roles.stream()
                .map(r -> r.get("route") + " " + r.getOrDefault("player_name", r.get("player_level")))
                .sorted().collect(Collectors.toList()));
        backend.roles.forEach(r -> assertEquals("roleplayer1", r.get("username")));
    }
}
