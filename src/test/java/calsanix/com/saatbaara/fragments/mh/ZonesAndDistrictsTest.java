/*
 * Checks that zone and district names come from the server's answers when it responds, and from
 * the lists bundled with the app when it does not. startRenamed writes a copy of the server's data
 * file with Konkan and its first district renamed, then starts StandInServer on that copy. Any
 * name ending in " API" therefore proves it came from the server.
 */
package calsanix.com.saatbaara.fragments.mh;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import calsanix.com.saatbaara.AppTest;
import calsanix.com.saatbaara.HomeActivity;
import calsanix.com.saatbaara.R;
import calsanix.com.saatbaara.StandInServer;

public class ZonesAndDistrictsTest extends AppTest {
    /** The stand-in with Konkan and its first district renamed, to tell its answers from the bundled lists. */
    static void startRenamed() throws Exception {
        // The copy is written under target and overwritten on each call.
        Path data = Paths.get("target/renamed.tsv");
        // The replacements match tab-separated rows by their kind and ids. If the file's layout
        // differed, nothing would be renamed and the assertions would see only bundled names.
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.tsv")), StandardCharsets.UTF_8)
                .replace("zone\t1\tKonkan\t", "zone\t1\tKonkan API\t")
                .replace("district\t1\t1\tMumbai City", "district\t1\t1\tMumbai City API");
        Files.write(data, text.getBytes(StandardCharsets.UTF_8));
        StandInServer.start("--data", data.toString());
    }

    @Test
    public void zonesComeFromTheApi() throws Exception {
        startRenamed();
        List<String> konkan = Arrays.asList("Konkan API", "(Mumbai City API, Mumbai Suburban, Thane, Palghar, Raigad, Ratnagiri, Sindhudurg)");
        HomeActivity home = home();
        // The zone list's first two texts are the zone name and its districts in brackets.
        assertEquals(konkan, texts(home.findViewById(R.id.zone_list)).subList(0, 2));

        // The tab's view made again, the fragment kept, as from the back stack: the zones it holds show.
        FragmentManager manager = home.getSupportFragmentManager();
        Fragment zones = manager.getFragments().get(0);
        // Detaching and attaching rebuilds the fragment's view but keeps the fragment. The names
        // still ending in " API" show that the rebuilt view displays what the fragment held.
        manager.beginTransaction().detach(zones).commitNow();
        manager.beginTransaction().attach(zones).commitNow();
        idle();
        assertEquals(konkan, texts(home.findViewById(R.id.zone_list)).subList(0, 2));
    }

    @Test
    public void districtsComeFromTheApiElseFromTheBundledList() throws Exception {
        startRenamed();
        SecondScreen screen = openZone("Konkan API");
        assertEquals(Arrays.asList("Choose District", "Mumbai City API", "Mumbai Suburban"), items(screen.chooseDistrict).subList(0, 3));
        // The title is the zone name with a leading space and " Division" after it.
        assertEquals(" Konkan API Division", screen.getSupportActionBar().getTitle().toString());

        // With the server stopped, the district fetch fails and the screen shows the full bundled
        // list of seven districts under the plain Konkan name.
        StandInServer.stop();
        screen = openZone("Konkan");
        assertEquals(Arrays.asList("Choose District", "Mumbai City", "Mumbai Suburban", "Thane", "Palghar", "Raigad",
                "Ratnagiri", "Sindhudurg"), items(screen.chooseDistrict));
    }
}
