package org.minetia.tctracer;

/**
 * A single data point, as used in the plotter
 */
public class Sample
{
	/**
	 * Two samples are considered close if both their time and thrust values are
	 * within this amount of each other.
	 */
	public static final double TIME_EPSILON	 = 0.001;
	/**
	 * Both differences must be strictly less than their epsilon. A difference of exactly the
	 * epsilon does not count as close.
	 */
	public static final double THRUST_EPSILON= 0.001;
	
	// Sample data
	private double			   time;
	private double			   thrust;
	
	/***********************************************************************
	 * Constructor
	 *
	 * @param newTime The time of the sample
	 * @param newThrust The thrust of the sample
	 ***********************************************************************/
	public Sample(double newTime, double newThrust)
	{
		time = newTime;
		thrust = newThrust;
	}
	
	/***********************************************************************
	 * Get this sample's time
	 ***********************************************************************/
	public double getTime()
	{
		return(time);
	}

	/***********************************************************************
	 * Get this sample's thrust
	 ***********************************************************************/
	public double getThrust()
	{
		return(thrust);
	}

	/***********************************************************************
	 * Change this sample's time.
	 ***********************************************************************/
	public void setTime(double newTime)
	{
		time = newTime;
	}
	
	/***********************************************************************
	 * Change this sample's thrust.
	 ***********************************************************************/
	public void setThrust(double newThrust)
	{
		thrust = newThrust;
	}
	
	/***********************************************************************
	 * Determine if two samples are within a thousandth of a second and a
	 * thousandth of a pound (or Newton or whatever) of each other.
	 ***********************************************************************/
	public boolean closeEnough(Sample rhs)
	{
		// Example: times 1.0000 and 1.0005 differ by 0.0005, which is close. Times 1.000 and 1.002
		// are not close, whatever the thrust. A null rhs throws NullPointerException.
		double dTime = Math.abs(rhs.getTime() - getTime());
		double dThr = Math.abs(rhs.getThrust() - getThrust());
		
		if ((dTime < TIME_EPSILON) && (dThr < THRUST_EPSILON))
			return(true);
		
		return(false);
	}
	
}
