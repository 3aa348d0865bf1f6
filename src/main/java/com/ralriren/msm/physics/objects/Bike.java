package com.ralriren.msm.physics.objects;

import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.physics.collision.IntersectionResult;
import com.ralriren.physics.particle.Particle;
import com.ralriren.physics.particle.Spring;
import com.ralriren.utils.math.Vector3d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A side-view bike as a mass-spring system in the x-y plane (metres, kilograms, seconds): four
 * frame particles held together by stiff springs, a swingarm and rear damper to the rear wheel and
 * a link and fork spring to the front wheel. Wheels press on the ground as circles; throttle
 * drives the rear wheel along the ground and brake slows both. Frame points collide too, and the
 * rider or the frame's top touching the ground makes the bike crash. Time advances in fixed STEPs
 * of SUBSTEPS sub-steps each.
 */
public class Bike
{
	public static final double STEP = 1 / 60.0;
	private static final int SUBSTEPS = 8;
	public static final double GRAVITY = 15;
	public static final double WHEEL_RADIUS = 0.35;
	/** Rest layout in metres with the rear axle at the origin and the bike level. */
	public static final double[] REST_REAR_AXLE = { 0, 0 }, REST_FRONT_AXLE = { 1.45, 0 },
		REST_REAR_DAMPER = { 0.25, 0.62 }, REST_FORK = { 1.15, 0.8 }, REST_SWINGARM_PIVOT = { 0.55, 0.3 },
		REST_RIDER = { 0.6, 1.05 };
	/** Number of values getState writes and setState reads. */
	public static final int STATE_SIZE = 6 * 4 + 5;

	private static final double FRAME_STIFFNESS = 200000, FRAME_DAMPING = 800;
	private static final double GROUND_STIFFNESS = 600000, GROUND_DAMPING = 3000;
	private static final double FRICTION = 1.1, ROLLING_RESISTANCE = 0.015, SLIP_DAMPING = 3000;
	private static final double MAX_DRIVE = 1500, POWER = 16000, MAX_BRAKE = 1400, AIR_DRAG = 0.6;
	/** Contact radius of the frame points; the rider's is larger (body and head). */
	private static final double FRAME_POINT_RADIUS = 0.1, RIDER_RADIUS = 0.3;

	private final BikeFrame frame;
	private final BikeWheel rearWheel = new BikeWheel(10, WHEEL_RADIUS);
	private final BikeWheel frontWheel = new BikeWheel(10, WHEEL_RADIUS);
	private final WheelCollision rearWheelCollision;
	private final WheelCollision frontWheelCollision;
	private final Particle[] particles;
	private final List<Spring> springs = new ArrayList<Spring>();
	private final Suspension rearSuspension;
	private final Suspension frontSuspension;
	private final CollisionStructure ground;

	private double throttle;
	private double brake;
	private double airborneForTime;
	private boolean crashing;

	private final IntersectionResult frameContact = new IntersectionResult();
	private final Vector3d tangent = new Vector3d();
	private final Vector3d down = new Vector3d(0, -1, 0);

	/** Makes a bike standing level with its rear axle at the origin; see placeAt. */
	public Bike(CollisionStructure ground)
	{
		this.ground = ground;
		frame = new BikeFrame(new Particle(15, REST_REAR_DAMPER[0], REST_REAR_DAMPER[1]), new Particle(15, REST_FORK[0], REST_FORK[1]),
			new Particle(25, REST_SWINGARM_PIVOT[0], REST_SWINGARM_PIVOT[1]), new Particle(55, REST_RIDER[0], REST_RIDER[1]));
		frontWheel.getAxle().getPosition().set(REST_FRONT_AXLE[0], REST_FRONT_AXLE[1], 0);
		particles = new Particle[] { frame.getRearDamperAttachment(), frame.getFork(), frame.getSwingarmPivot(), frame.getRider(),
			rearWheel.getAxle(), frontWheel.getAxle() };
		for(int i = 0; i < 4; i++)
		{
			for(int j = i + 1; j < 4; j++)
			{
				springs.add(new Spring(particles[i], particles[j], FRAME_STIFFNESS, FRAME_DAMPING));
			}
		}
		springs.add(new Spring(frame.getSwingarmPivot(), rearWheel.getAxle(), FRAME_STIFFNESS, FRAME_DAMPING));
		springs.add(new Spring(frame.getSwingarmPivot(), frontWheel.getAxle(), FRAME_STIFFNESS, FRAME_DAMPING));
		rearSuspension = frame.rearSuspension = new Suspension(frame.getRearDamperAttachment(), rearWheel.getAxle(), 18000, 1600, 0.22);
		frontSuspension = frame.frontSuspension = new Suspension(frame.getFork(), frontWheel.getAxle(), 14000, 1300, 0.22);
		springs.add(rearSuspension);
		springs.add(frontSuspension);
		rearWheelCollision = new WheelCollision(rearWheel, ground);
		frontWheelCollision = new WheelCollision(frontWheel, ground);
	}

	public BikeFrame getFrame()
	{
		return frame;
	}

	public BikeWheel getRearWheel()
	{
		return rearWheel;
	}

	public BikeWheel getFrontWheel()
	{
		return frontWheel;
	}

	public WheelCollision getRearWheelCollision()
	{
		return rearWheelCollision;
	}

	public WheelCollision getFrontWheelCollision()
	{
		return frontWheelCollision;
	}

	/** Frame particles (rear damper, fork, swingarm pivot, rider), then rear and front axle. */
	public List<Particle> getParticles()
	{
		return Arrays.asList(particles);
	}

	/** Throttle from 0 (closed) to 1 (open). */
	public void setThrottle(double throttle)
	{
		this.throttle = throttle;
	}

	/** Brake from 0 (off) to 1 (full). */
	public void setBrake(double brake)
	{
		this.brake = brake;
	}

	public boolean isAirborne()
	{
		return !rearWheelCollision.isInContact() && !frontWheelCollision.isInContact();
	}

	/** Seconds since both wheels left the ground; 0 while one touches. */
	public double getAirborneForTime()
	{
		return airborneForTime;
	}

	/** True from the moment the rider or the top of the frame touches the ground until placeAt or setState. */
	public boolean isCrashing()
	{
		return crashing;
	}

	/**
	 * Puts the bike at rest in its rest layout with the rear wheel standing on the ground at x and
	 * the front wheel on the ground a wheelbase further, and clears crash and broken suspensions.
	 */
	public void placeAt(double x)
	{
		double wheelbase = REST_FRONT_AXLE[0];
		double ry = ground.getHeightAt(x), fy = ground.getHeightAt(x + wheelbase);
		double angle = Math.atan2(fy - ry, wheelbase);
		double c = Math.cos(angle), s = Math.sin(angle);
		double ox = x - s * WHEEL_RADIUS, oy = ry + c * WHEEL_RADIUS;
		double[][] rest = { REST_REAR_DAMPER, REST_FORK, REST_SWINGARM_PIVOT, REST_RIDER, REST_REAR_AXLE, REST_FRONT_AXLE };
		for(int i = 0; i < particles.length; i++)
		{
			particles[i].getPosition().set(ox + c * rest[i][0] - s * rest[i][1], oy + s * rest[i][0] + c * rest[i][1], 0);
			particles[i].getVelocity().set(0, 0, 0);
		}
		rearSuspension.setBroken(false);
		frontSuspension.setBroken(false);
		crashing = false;
		airborneForTime = 0;
	}

	/** Advances the bike by one STEP. */
	public void step()
	{
		double h = STEP / SUBSTEPS;
		boolean rearContact = false, frontContact = false;
		for(int n = 0; n < SUBSTEPS; n++)
		{
			for(Particle p : particles)
			{
				p.addForce(down, p.getMass() * GRAVITY);
				double speed = p.getVelocity().length();
				p.addForce(p.getVelocity(), -AIR_DRAG * speed * p.getMass() / 130);
			}
			frame.applyForces();
			rearWheel.applyForces();
			frontWheel.applyForces();
			for(Spring s : springs)
			{
				s.apply();
			}
			rearContact |= wheelContact(rearWheel, rearWheelCollision, throttle);
			frontContact |= wheelContact(frontWheel, frontWheelCollision, 0);
			for(int i = 0; i < 4; i++)
			{
				Particle p = particles[i];
				if(ground.intersectCircle(p.getPosition().x, p.getPosition().y, i == 3 ? RIDER_RADIUS : FRAME_POINT_RADIUS, frameContact))
				{
					// a frame point slides on the ground with friction
					double grip = FRICTION * press(p, frameContact);
					p.addForce(tangent, -clamp(p.getVelocity().dot(tangent) * SLIP_DAMPING, grip));
					crashing |= i != 2;
				}
			}
			for(Particle p : particles)
			{
				p.integrate(h);
			}
		}
		rearWheelCollision.inContact = rearContact;
		frontWheelCollision.inContact = frontContact;
		for(BikeWheel w : new BikeWheel[] { rearWheel, frontWheel })
		{
			w.angle += w.angularVelocity * STEP;
		}
		airborneForTime = isAirborne() ? airborneForTime + STEP : 0;
	}

	private boolean wheelContact(BikeWheel wheel, WheelCollision collision, double drive)
	{
		if(!collision.test())
		{
			return false;
		}
		Particle p = wheel.getAxle();
		double normalForce = press(p, collision.contact);
		double vt = p.getVelocity().dot(tangent);
		double driveForce = drive * Math.min(MAX_DRIVE, POWER / Math.max(1, Math.abs(vt)));
		double holdBack = brake * MAX_BRAKE + ROLLING_RESISTANCE * normalForce;
		// Holding back never reverses the motion: the slip damping caps it near standstill.
		double f = driveForce - clamp(vt * SLIP_DAMPING, holdBack);
		p.addForce(tangent, clamp(f, FRICTION * normalForce));
		wheel.angularVelocity = -vt / wheel.getRadius();
		return true;
	}

	/**
	 * Presses p out of the ground along the contact normal with a damped spring and sets tangent
	 * to the direction along the ground. Returns the normal force.
	 */
	private double press(Particle p, IntersectionResult contact)
	{
		Vector3d n = contact.normal;
		double normalForce = Math.max(0, GROUND_STIFFNESS * contact.value - GROUND_DAMPING * p.getVelocity().dot(n));
		p.addForce(n, normalForce);
		tangent.set(n.y, -n.x, 0);
		return normalForce;
	}

	private static double clamp(double value, double limit)
	{
		return Math.max(-limit, Math.min(limit, value));
	}

	/** Stores the bike's state in store (STATE_SIZE values): see setState. */
	public double[] getState(double[] store)
	{
		int k = 0;
		for(Particle p : particles)
		{
			store[k++] = p.getPosition().x;
			store[k++] = p.getPosition().y;
			store[k++] = p.getVelocity().x;
			store[k++] = p.getVelocity().y;
		}
		store[k++] = rearWheel.angle;
		store[k++] = frontWheel.angle;
		store[k++] = airborneForTime;
		store[k++] = (rearWheelCollision.inContact ? 1 : 0) + (frontWheelCollision.inContact ? 2 : 0) + (crashing ? 4 : 0);
		store[k++] = (rearSuspension.broken ? 1 : 0) + (frontSuspension.broken ? 2 : 0);
		return store;
	}

	/**
	 * Restores a state from getState: for each particle of getParticles position x, y and velocity
	 * x, y; the rear and front wheel angles; the airborne time; contact and crash flags (1 rear
	 * wheel, 2 front wheel, 4 crashing); broken suspension flags (1 rear, 2 front).
	 */
	public void setState(double[] state)
	{
		int k = 0;
		for(Particle p : particles)
		{
			p.getPosition().set(state[k], state[k + 1], 0);
			p.getVelocity().set(state[k + 2], state[k + 3], 0);
			k += 4;
		}
		rearWheel.angle = state[k++];
		frontWheel.angle = state[k++];
		airborneForTime = state[k++];
		int flags = (int) state[k++];
		rearWheelCollision.inContact = (flags & 1) != 0;
		frontWheelCollision.inContact = (flags & 2) != 0;
		crashing = (flags & 4) != 0;
		int broken = (int) state[k++];
		rearSuspension.setBroken((broken & 1) != 0);
		frontSuspension.setBroken((broken & 2) != 0);
	}
}
