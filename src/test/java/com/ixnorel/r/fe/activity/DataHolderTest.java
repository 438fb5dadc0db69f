package com.ixnorel.r.fe.activity;

import static org.junit.Assert.assertEquals;

import com.ixnorel.r.AppTestSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class DataHolderTest extends AppTestSupport {

    private static Speciality speciality(long id, String name) {
        Speciality speciality = new Speciality();
        speciality.setId(id);
        speciality.setName(name);
        return speciality;
    }

    @Test
    public void hintComesFirstThenTheLoadedItems() {
        DataHolder.setSpecialities(Arrays.asList(speciality(1, "Cardiology"), speciality(2, "Neurology")));

        List<Speciality> list = DataHolder.getSpecialitiesWithHint(RuntimeEnvironment.getApplication(), "Select");

        assertEquals(3, list.size());
        assertEquals("Select", list.get(0).toString());
        assertEquals("Cardiology", list.get(1).toString());
        assertEquals(2, list.get(2).getId());
    }

    @Test
    public void onlyTheHintWhileNothingIsLoaded() {
        DataHolder.setCountries(null);
        List<Country> list = DataHolder.getCountriesWithHint(RuntimeEnvironment.getApplication(), "Country");
        assertEquals(1, list.size());
        assertEquals("Country", list.get(0).toString());
    }
}
