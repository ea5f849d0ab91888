/*
 * A single instrumentation test drives one live round trip through the portal API client, stopping
 * at the first failed assertion or thrown exception. It obtains a token, refreshes it, and stores
 * the refreshed token in a PortalAccount that every later authenticated call receives. Each step
 * feeds the next: the matched plant's id drives the details and inverter lookups, and the matched
 * inverter's id drives the yield, SocCall and home-consumption queries. The asserted values are
 * fixed data of one sample account, so the test passes only against that account on a reachable
 * server.
 */
package com.quatefen.piko.api.test;

import android.test.InstrumentationTestCase;
import android.util.Log;

import com.quatefen.piko.api.ApiCaller;
import com.quatefen.piko.api.HomeConsumptionCall;
import com.quatefen.piko.api.InfoCall;
import com.quatefen.piko.api.InvertersCall;
import com.quatefen.piko.api.PlantDetailsCall;
import com.quatefen.piko.api.PlantsCall;
import com.quatefen.piko.api.SearchInvertersCall;
import com.quatefen.piko.api.SocCall;
import com.quatefen.piko.api.UserCall;
import com.quatefen.piko.api.YieldCall;
import com.quatefen.piko.api.models.ApiVersion;
import com.quatefen.piko.api.models.DateTimedValue;
import com.quatefen.piko.api.models.HomeConsumptionCoverage;
import com.quatefen.piko.api.models.Inverter;
import com.quatefen.piko.api.models.Plant;
import com.quatefen.piko.api.models.PlantDetails;
import com.quatefen.piko.api.models.TokenResponse;
import com.quatefen.piko.api.models.User;
import com.quatefen.piko.models.PortalAccount;

import java.util.ArrayList;

import junit.framework.Assert;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Running as an InstrumentationTestCase puts the test on a device or emulator, where each call
 * below goes out over the network.
 */
public class ApiTest extends InstrumentationTestCase
{
	public void testObtainToken() throws Exception
	{
		ApiCaller api = new ApiCaller();

		TokenResponse tokenResponse = api.ObtainToken("user@mail.example", "PASSWORD");

		Log.v(getClass().getName(), "Obtained " + tokenResponse.getTokenType() + " Token!\n" + "This will Expire at: " + tokenResponse.getExpiration().toString());

		Assert.assertTrue(tokenResponse.getAccessToken().length() > 0);
		Assert.assertTrue(tokenResponse.getRefreshToken().length() > 0);
		Assert.assertEquals("bearer", tokenResponse.getTokenType());
		// The expiration must lie after the current UTC time, so a token that is already expired
		// when it arrives fails here.
		Assert.assertTrue(tokenResponse.getExpiration().isAfter(DateTime.now(DateTimeZone.UTC)));

		// Only the refreshed token is stored in the account below, so every later call also
		// depends on the refresh having worked.
		TokenResponse refresh = api.RefreshToken(tokenResponse.getRefreshToken());

		Log.v(getClass().getName(), "Refreshed " + refresh.getTokenType() + " Token!\n" + "This will Expire at: " + refresh.getExpiration().toString());

		Assert.assertTrue(refresh.getAccessToken().length() > 0);
		Assert.assertTrue(refresh.getRefreshToken().length() > 0);
		Assert.assertEquals("bearer", refresh.getTokenType());
		Assert.assertTrue(refresh.getExpiration().isAfter(DateTime.now(DateTimeZone.UTC)));
		
		InfoCall infoCall = new InfoCall(api);
		ApiVersion apiVersion = infoCall.Call();
		
		Assert.assertEquals("v1", apiVersion.getApiVersion());
		// The check is strictly greater than one, so the server must report at least two supported
		// versions.
		Assert.assertTrue(apiVersion.getSupportedApiVersions().size() > 1);
		Assert.assertTrue(apiVersion.getAssemblyVersion().length() > 0);
		
		PortalAccount account = new PortalAccount();
		// The token has to be in the account before UserCall and the other account-based calls are
		// built from it.
		account.updateToken(refresh);

		UserCall user = new UserCall(api, account);
		User me = user.Call();

		Assert.assertEquals("user@mail.example", me.getEmail());
		Assert.assertEquals("Max", me.getFirstName());
		Assert.assertEquals("Mustermann", me.getLastName());
		Assert.assertEquals("DEU", me.getCountry());
		Assert.assertEquals("de-DE", me.getLanguage());
		
		PlantsCall plants = new PlantsCall(api, account);
		
		ArrayList<Plant> myPlants = plants.Call();
		
		Assert.assertTrue(myPlants.size() > 0);
		
		Plant thePlant = null;
		
		// There is no break, so if several plants share this name, the last one in the list is
		// kept.
		for(Plant plant : myPlants)
		{
			if(plant.getName().equals("Sample BA System"))
				thePlant = plant;
		}
		
		// The null check must come first, or the getters below would throw a NullPointerException
		// instead of failing the assertion.
		Assert.assertTrue(thePlant != null);
		
		Assert.assertEquals("Sample BA System", thePlant.getName());
		Assert.assertEquals("Max Mustermann", thePlant.getOwner());
		Assert.assertEquals("12345", thePlant.getPostalCode());
		Assert.assertEquals("Sampletown", thePlant.getCity());
		Assert.assertEquals("DEU", thePlant.getCountry());
		
		PlantDetailsCall details = new PlantDetailsCall(api, account);
		PlantDetails detailsMine = details.Call(thePlant.getId());
		
		Assert.assertEquals("Sample BA System", detailsMine.getName());
		Assert.assertEquals("Max Mustermann", detailsMine.getOwner());
		Assert.assertEquals("12345", detailsMine.getPostalCode());
		Assert.assertEquals("Sampletown", detailsMine.getCity());
		Assert.assertEquals("DEU", detailsMine.getCountry());
		// Doubles are compared with a tolerance of 0.0001, so any value from 0.1699 to 0.1701
		// passes for 0.17.
		Assert.assertEquals(0.17, detailsMine.getReimbursement(), 0.0001);
		Assert.assertEquals(7.94, detailsMine.getInstalledPower(), 0.0001);
		// intValue() unboxes the returned object, so a null direction throws rather than failing
		// the assertion.
		Assert.assertEquals(-25, detailsMine.getDirection().intValue());
		Assert.assertEquals(25, detailsMine.getInclination().intValue());
		Assert.assertEquals(false, detailsMine.isPublic().booleanValue());
		
		
		InvertersCall inverters = new InvertersCall(api, account);
		
		ArrayList<Inverter> piKos = inverters.Call(thePlant.getId());
		
		Assert.assertTrue(piKos.size() > 0);
		
		Inverter myPiKo = null;
		
		// As with plants, the last inverter with a matching device name wins.
		for(Inverter entry : piKos)
		{
			if(entry.getDeviceName().equals("SampleInverter"))
				myPiKo = entry;
		}
		
		Assert.assertTrue(myPiKo != null);
		
		Assert.assertEquals("SampleInverter", myPiKo.getDeviceName());
		Assert.assertEquals("1013456990525OGT00004", myPiKo.getDeviceId());
		Assert.assertEquals("192.168.179.12", myPiKo.getDeviceLocalIp());
		Assert.assertEquals(528, myPiKo.getDeviceFwVersion().intValue());
		Assert.assertEquals(1345, myPiKo.getDeviceUiVersion().intValue());
		Assert.assertEquals(8000, myPiKo.getDevicePowerId().intValue());
		Assert.assertEquals(7.54, myPiKo.getInstalledPower(), 0.0001);
		Assert.assertEquals(true, myPiKo.isCheckedIn().booleanValue());
		
		YieldCall yield = new YieldCall(api, account);
		
		// The range runs from midnight UTC on the first day to 23:59:59 on the 31st, so daily
		// aggregation should yield one entry per day, 31 in all.
		ArrayList<DateTimedValue> yields = yield.Call(
													myPiKo.getId(), 
													new DateTime(2015, 10, 1, 0, 0, 0, DateTimeZone.UTC),
													new DateTime(2015, 10, 31, 23, 59, 59, DateTimeZone.UTC),
													YieldCall.Aggregator.Day);
		
		Assert.assertTrue(yields.size() == 31);
		
		for(DateTimedValue value : yields)
		{
			Log.v(getClass().getName(), value.getDateTime().toString() + ":" + value.getValue());
		}
		
		SocCall socs = new SocCall(api, account);
		
		// SocCall takes no aggregator, so only a non-empty result is required.
		ArrayList<DateTimedValue> soc = socs.Call(
													myPiKo.getId(), 
													new DateTime(2015, 10, 1, 0, 0, 0, DateTimeZone.UTC),
													new DateTime(2015, 10, 31, 23, 59, 59, DateTimeZone.UTC));

		Assert.assertTrue(soc.size() > 0);

		for(DateTimedValue value : soc)
		{
			Log.v(getClass().getName(), value.getDateTime().toString() + ":" + value.getValue());
		}
		
		HomeConsumptionCall cons = new HomeConsumptionCall(api, account);
		
		ArrayList<HomeConsumptionCoverage> coverages = cons.Call(
			myPiKo.getId(),
			new DateTime(2015, 10, 1, 0, 0, 0, DateTimeZone.UTC),
			new DateTime(2015, 10, 31, 23, 59, 59, DateTimeZone.UTC),
			HomeConsumptionCall.Aggregator.Day);
		
		// This uses the same 31-day range with daily aggregation as the yield query, so again 31
		// entries are expected.
		Assert.assertTrue(coverages.size() == 31);
		
		for(HomeConsumptionCoverage value : coverages)
		{
			Log.v(getClass().getName(), value.getDateTime().toString() + ":" + value.getBattery() + " BAT / " + value.getGrid() + " GRID / " + value.getPv() + " PV");
		}
		
		SearchInvertersCall search = new SearchInvertersCall(api, account);
		
		// The search term is the trailing part of the device id asserted for the matched inverter,
		// and only a non-empty result is checked.
		ArrayList<Inverter> searchResult = search.Call("90525OGT00004");
		
		Assert.assertTrue(searchResult.size() > 0);
	}
}
